/*
 * Routes a walk from the device's current location to a chosen destination and shows the first
 * result on a map screen. A QuickWalkTask starts a LocationFetcher with itself as listener, then
 * blocks its thread on a one-count latch. The location callback starts a connection request, and
 * the request callbacks draw the first connection and release the latch. The controller's cancel
 * flags the stored task, notifies its request's listeners and releases the latch.
 */
package app.livemap;

import android.content.Context;

import app.common.LocationFetcher;
import app.common.ThreadPool;
import app.permission.LocationPermissionRequester;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.TalnolorDateTime;
import app.events.request.RequestError;
import app.connection.EmptyConnectionListener;
import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.connection.ConnectionListener.ConnectionAction;
import app.home.HomeSelectListener;
import app.map.overlay2.MarkerLayer;

import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;

import app.hci.util.HciUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public final class QuickWalkController {
    /**
     * The task that cancel acts on; cancel always resets it to null.
     */
    public QuickWalkTask task;
    public final BasicMapScreen mapScreen;

    public static final class QuickWalkTask extends EmptyConnectionListener implements Runnable, HomeSelectListener {
        /**
         * Opens once, on whichever path ends first; extra countDown calls at zero are harmless, so
         * several callbacks may each release it.
         */
        public final CountDownLatch done;
        public final Location destination;
        /**
         * Weak so that a waiting task doesn't keep the screen alive; every callback re-checks it
         * for null.
         */
        public final WeakReference<BasicMapScreen> mapScreenRef;
        /**
         * Volatile because cancel sets it on another thread while callbacks read it.
         */
        public volatile boolean cancelled;
        /**
         * Left null when no request was created; cancel and an interrupt use it to notify
         * listeners.
         */
        public ConnectionLoader activeRequest;

        public QuickWalkTask(Location destination, WeakReference<BasicMapScreen> mapScreenWeakReference) {
            this.done = new CountDownLatch(1);
            this.destination = destination;
            this.mapScreenRef = mapScreenWeakReference;
        }

        @Override
        public void onLocationSelected(Location location, int status) {
            // A null location means no source position was found, so the user is told and the wait
            // ends.
            if (location == null) {
                // Couldn't find source location for quick walk.
                BasicMapScreen mapScreen = mapScreenRef.get();
                if (mapScreen != null) {
                    mapScreen.showNotification(R.string.haf_map_notification_quick_walk_error);
                }
                this.done.countDown();
            } else if (!cancelled) {
                BasicMapScreen mapScreen = mapScreenRef.get();
                if (mapScreen != null) {
                    Context context = mapScreen.getContext();
                    if (context != null) {
                        // Found source location. Trigger quick walk routing!
                        ConnectionRequest connectionRequest = new ConnectionRequest(location, destination, new TalnolorDateTime());
                        connectionRequest.requestTag = "RQ_QUICK_WALK";
                        activeRequest = HciUtils.createConnectionDataSource(context, connectionRequest);
                        if (activeRequest != null) {
                            activeRequest.addListener(this);
                            activeRequest.refreshAll();
                        }
                    }
                }
                // Also covers a vanished screen, a null context or a data source that couldn't be
                // created, so run never waits forever for callbacks that won't come.
                if (activeRequest == null) {
                    this.done.countDown();
                }
            } else {
                this.done.countDown();
            }
        }

        @Override
        public void onCancelled() {
            this.done.countDown();
        }

        @Override
        public void onError(RequestError requestError) {
            // The latch is released before the notification, so the waiting thread resumes even if
            // showing it fails.
            this.done.countDown();
            BasicMapScreen mapScreen = mapScreenRef.get();
            if (mapScreen != null) {
                mapScreen.showNotification(R.string.haf_map_notification_quick_walk_error);
            }
        }

        @Override
        public void onActionStarted(ConnectionAction connectionAction, ConnectionList connectionList) {
            BasicMapScreen mapScreen = mapScreenRef.get();
            if (!this.cancelled && mapScreen != null) {
                // Only a SEARCH with at least one connection is drawn, and only the first
                // connection is used.
                if (connectionAction == ConnectionAction.SEARCH && connectionList != null && connectionList.getCount() > 0) {
                    // Found a result!
                    mapScreen.setSelectedLocation((Location) null);
                    Connection connection = connectionList.getConnection(0);
                    MarkerLayer markerLayer = mapScreen.addMapDataForItem(connection);
                    if (connection != null && connection.getSectionCount() > 0) {
                        mapScreen.showFlyoutForItem(connection, connection.getSection(0), markerLayer, true);
                    }
                }
            }
            // Released after every action, including ones that draw nothing.
            this.done.countDown();
        }

        /**
         * Returns at once when the screen is gone; otherwise blocks the calling thread until a
         * callback, cancel or an interrupt ends the wait.
         */
        public void run() {
            BasicMapScreen mapScreen = mapScreenRef.get();
            if (mapScreen != null) {
                // Fetch current location...
                LocationFetcher locationFetcher = new LocationFetcher(mapScreen.requireActivity(), mapScreen, new LocationPermissionRequester(mapScreen.requireActivity()), this, 0);
                locationFetcher.showErrorDialogs = false;
                locationFetcher.showProgress = false;
                ThreadPool.executor.execute(locationFetcher);
                // ... and appropriately wait for a result.
                try {
                    this.done.await();
                } catch (InterruptedException interrupted) {
                    // Cancel request
                    if (this.activeRequest != null) {
                        // An interrupt ends the wait and notifies the request's listeners;
                        // cancelled itself is not set here.
                        this.activeRequest.notifyListeners();
                    }
                }
            }
        }
    }

    public QuickWalkController(BasicMapScreen mapScreen) {
        this.mapScreen = mapScreen;
    }

    /**
     * Setting cancelled first means a location callback arriving afterwards won't start a new
     * request.
     */
    public final void cancel() {
        if (task != null) {
            task.cancelled = true;
            if (task.activeRequest != null) {
                task.activeRequest.notifyListeners();
            }
            task.done.countDown();
        }
        task = null;
    }
}
