/*
 * Drives one navigation over a Connection. startUpdate refreshes the sections that are not
 * attached, on a background thread through TaskBatchRunner. ConnectionCallbacks then marks the
 * manager ready and posts UpdateDoneTask or ErrorTask, which call the stored UpdateCallback on the
 * main thread. startNavigation, stopNavigation and resumeNavigation are synchronized on the
 * manager and call the subclass hooks. They throw NotCalledException when a hook did not set its
 * matching Called flag (for start, only when the hook returned true). initialize chains these
 * steps: it resets progress, persists the connection, and updates, then starts or permanently
 * stops the navigation depending on route validity.
 */
package c.a.f0.navigation;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import app.common.AppUtils;
import app.permission.PermissionHost;
import app.base.guidance.NavigationStore;
import app.navigation.RouteNavigationManager;
import app.base.guidance.debug.NavigationEventLoggerListener;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.RouteHolder;
import app.callback2.ProgressListener;
import app.events.request.RequestError;
import app.connection.ConnectionRequest;
import app.map.overlay2.TaskBatchRunner;
import app.base.task.PendingTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Defines functions for controlling the navigation. The navigation will usually start when {@link #startNavigation(PermissionHost)} is called.
 */
public abstract class NavigationManager {
    /**
     * At the start of every stopNavigation this task is finished with onFinished(true) and then
     * cleared.
     */
    public PendingTask pendingTask;
    /**
     * Cleared when an update begins and set again in ConnectionCallbacks.onFinish; startNavigation
     * throws NotStartedException while it is false.
     */
    public boolean ready = false;
    /**
     * While true, startUpdate returns at once, without starting a thread and without replacing
     * updateCallback.
     */
    public boolean updating = false;
    public boolean active = false;
    /**
     * When started or active is true, a further startNavigation does nothing; resumeNavigation
     * acts only while active is false.
     */
    public boolean started = false;
    /**
     * resumeNavigation acts only while this is true, and clears it after a successful resume.
     */
    public boolean resumeRequested = false;
    /**
     * Set by stopNavigation and cleared by startNavigation; while it is true, resume requests are
     * ignored.
     */
    public boolean stopped = false;
    public Context appContext;
    public Connection connection;
    public ConnectionRequest routeParams;
    /**
     * Each Called flag is cleared just before its hook runs; the hook must set it to true, and it
     * is checked right after.
     */
    public boolean startCalled;
    public boolean stopCalled;
    public boolean resumeCalled;
    public boolean suspended;
    /**
     * A copy-on-write list, so the posted main-thread runnables can iterate it without locking.
     * The synchronized blocks make the contains-then-add in addListener atomic.
     */
    public final List<NavigationListener> listeners;
    public List<StateListener> stateListeners;
    public int stopIndex;
    /**
     * Replaced by every startUpdate that passes the updating guard, and read later on the main
     * thread by UpdateDoneTask and ErrorTask.
     */
    public UpdateCallback updateCallback;
    public boolean updated;

    /**
     * Standardkonstruktor
     *
     * @param appContext Der Context, dessen Anwendungs-Context verwendet wird.
     */
    public NavigationManager(Context appContext, Connection connection, ConnectionRequest params) {
        // Keeps only the application context, so the manager does not hold on to the component
        // that created it.
        this.appContext = appContext.getApplicationContext();
        this.connection = connection;
        this.routeParams = params;

        Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        this.listeners = new CopyOnWriteArrayList<>();
        synchronized (this.listeners) {
            this.listeners.clear();
        }

        stateListeners = new ArrayList<>();

        // In debug builds, one logger is registered as an event listener and another as a state
        // listener.
        if (AppUtils.isDebugBuild()) {
            this.addListener(new NavigationEventLoggerListener());
            NavigationEventLoggerListener stateLogger = new NavigationEventLoggerListener();
            if (!stateListeners.contains(stateLogger)) {
                stateListeners.add(stateLogger);
            }
        }
    }

    /**
     * Called whenever the navigation should be started
     *
     * @return true to proceed {@link #started} state
     */

    public abstract boolean onStartNavigation();

    /**
     * Called whenever the navigation should be shut down
     */
    public abstract void onStopNavigation();

    /**
     * Called whenever the navigation should be resumed
     */
    public abstract boolean onResumeNavigation();

    public boolean hasTripStarted() {
        // Without a connection no trip has started.
        if (this.connection == null) {
            return false;
        }
        // hasTripStarted is true only when the first section's departure has the same
        // daysSince1980 as now and its getMinutes value is not greater than now's. A departure on
        // another day, or one later today, gives false.
        TalnolorDateTime departure = app.util.AppUtils.getStopDateTime(connection, connection.getSection(0), true);
        TalnolorDateTime now = new TalnolorDateTime();
        boolean notStarted = now.daysSince1980() - departure.daysSince1980() != 0;
        notStarted = notStarted || departure.getMinutes() > now.getMinutes();
        return !notStarted;
    }

    /**
     * Aktualisiert die Verbindung. Ist dieser Vorgang abgeschlossen, wird der Update-Callback aufgerufen.
     *
     * @param updateCallback Callback zur Benachrichtigung über Erfolg/Misserfolg.
     */
    public void startUpdate(UpdateCallback updateCallback) {
        if (this.updating) {
            return;
        }
        this.ready = false;
        this.updating = true;
        this.updateCallback = updateCallback;
        // The section refresh runs off the calling thread; its result comes back through
        // ConnectionCallbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Vector<RouteHolder> routes = new Vector<>();
                if (connection != null) {
                    for (int i = 0; i < connection.getSectionCount(); i++) {
                        // Only sections that are not yet attached are queued; with a null
                        // connection the vector stays empty.
                        if ((!connection.getSection(i).isAttached())) {
                            routes.add(connection.getSection(i));
                        }
                    }
                }
                new TaskBatchRunner(appContext, routes, new ConnectionCallbacks()).run();
            }
        }).start();
    }

    /**
     * Fügt einen NavigationListener hinzu. Ist der NavigationListener bereits hinzugefügt, passiert nichts.
     *
     * @param listener NavigationListener-Objekt, das hinzugefügt werden soll.
     */
    public final void addListener(NavigationListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public final void dispatchProgress() {
        synchronized (this.listeners) {
            for (final NavigationListener listener : this.listeners) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The section and stop are read when each runnable runs on the main
                        // thread, not when dispatch is called. The cast requires the instance to
                        // be a RouteNavigationManager.
                        listener.onProgress(((RouteNavigationManager) NavigationManager.this).currentSection, ((RouteNavigationManager) NavigationManager.this).currentStop);
                    }
                });
            }
        }
    }

    public final void dispatchEvent(final NavigationEvent event) {
            synchronized (this.listeners) {
                for (final NavigationListener listener : this.listeners) {
                    // One runnable is posted per listener, over the list as it was when dispatch
                    // was called.
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEvent(event);
                        }
                    });
                }
            }
    }

    /**
     * Entfernt einen NavigationListener.
     *
     * @param listener NavigationListener-Objekt, das entfernt werden soll.
     * @return true - der NavigationListener wurde entfernt; false otherwise.
     */
    public final boolean removeListener(NavigationListener listener) {
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }

    /**
     * Setzt die Navigation fort.
     *
     * @throws NotCalledException Muss die Methode {@link NavigationManager#onResumeNavigation()} aufgerufen werden.
     */
    public final synchronized void resumeNavigation() {
        if (!this.resumeRequested || this.active || this.stopped) {
            return;
        }

        this.resumeCalled = false;
        this.onResumeNavigation();
        // If the hook did not set resumeCalled, the navigation is stopped without deleting saved
        // state before the exception is thrown.
        if (!this.resumeCalled) {
            this.stopNavigation(false);
            throw new NotCalledException("super.onResumeNavigation() wurde nicht aufgerufen!");
        }
        this.active = true;
        this.resumeRequested = false;
        // Unlike dispatchEvent, a single runnable iterates the list when it runs, so it sees
        // listeners added or removed in between.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (NavigationListener listener : listeners) {
                    listener.onEvent(NavigationEvent.NAVIGATION_RESUMED);
                }
            }
        });
    }

    public final void persistState() {
        if (this.connection != null) {
            // Nothing is written while connection is null, for example after a permanent stop.
            new NavigationStore(this.appContext).saveConnection(this.connection, this.routeParams);
        }
    }

    public final synchronized void startNavigation(PermissionHost host) {
        if (!this.ready) {
            // Thrown when start is attempted before any update has finished and set ready.
            throw new NotStartedException();
        } else if (!this.started && !this.active) {
            boolean started = false;
            this.stopped = false;
            // State is saved before the hook runs, so the connection is persisted even if the
            // start fails.
            this.persistState();
            // Without a connection the hook is skipped and started stays false, which leads to
            // NOT_STARTED below.
            if (this.connection != null) {
                this.startCalled = false;
                started = this.onStartNavigation();
                // a started navigation has to call super.onStartNavigation()
                if (started && !this.startCalled) {
                    throw new NotCalledException("super.onStartNavigation() wurde nicht aufgerufen!");
                }
            }

            // notify the state listeners that the navigation could not be started
            if (!started) {
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (StateListener stateListener : stateListeners) {
                            stateListener.onStateChanged(StateListener.StartState.NOT_STARTED, null);
                        }
                    }
                });
            } else {
                // Both flags are set before the events are posted, so listeners already see the
                // navigation as started and active.
                this.started = true;
                this.active = true;
                synchronized (this.listeners) {
                    for (final NavigationListener listener : this.listeners) {
                        AppUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onEvent(NavigationEvent.NAVIGATION_STARTED);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Stoppt die Navigation und führt die {@link NavigationManager#onStopNavigation()}-Methode aus.
     *
     * @param permanently true um die Navigation zu stoppen und persistente Daten zu löschen.
     * @throws NotCalledException Muss die Methode onStopNavigation aufgerufen werden.
     */
    public final synchronized void stopNavigation(boolean permanently) {
        if (this.pendingTask != null) {
            this.pendingTask.onFinished(true);
            this.pendingTask = null;
        }

        this.stopCalled = false;
        this.onStopNavigation();
        // Thrown before the flags below are changed, so a failed stop leaves active and started as
        // they were.
        if (!this.stopCalled) {
            throw new NotCalledException("super.onStopNavigation wurde nicht aufgerufen!");
        }

        this.active = false;
        this.started = false;
        this.stopped = true;

        // clear saved state
        if (permanently) {
            // Saved state and the stored connection go in one commit; with connection null
            // afterwards, persistState and hasTripStarted do nothing.
            NavigationStore store = new NavigationStore(appContext);
            store.removeSavedState();
            store.storage.deleteConnection();
            store.commitChanges();
            this.connection = null;
            this.routeParams = null;
        }

        synchronized (this.listeners) {
            // The lock is held only while posting; the listeners are iterated later on the main
            // thread.
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    for (NavigationListener listener : listeners) {
                        listener.onEvent(NavigationEvent.NAVIGATION_STOPPED);
                    }
                }
            });
        }
    }

    public final void initialize(Connection connection, ConnectionRequest routeParams, final PermissionHost host) {
        // Requires a RouteNavigationManager, since the cast throws for any other subclass.
        // Progress is reset to the first section and stop, with lastStopIndex -1 lying below every
        // valid index.
        RouteNavigationManager self = (RouteNavigationManager) this;
        self.updated = false;
        self.ready = false;
        // Clearing updating ensures the startUpdate below runs even if an earlier update was still
        // flagged.
        self.updating = false;
        self.stopIndex = 0;
        self.currentSection = 0;
        self.currentStop = 0;
        self.lastStopIndex = -1;

        this.connection = connection;
        this.routeParams = routeParams;

        // Saved before the update, so the new connection is stored even if the update fails.
        this.persistState();

        this.startUpdate(new UpdateCallback() {
            @Override
            public void onUpdated() {
                if (NavigationManager.this.connection != null) {
                    RouteNavigationManager self = (RouteNavigationManager) NavigationManager.this;
                    self.navigationHandler.reset();
                    self.currentSection = 0;
                    self.refreshRoute(); // initialize
                    // refreshRoute runs with section 0, and the index is then set to the last
                    // section; with 3 sections that is 2.
                    self.currentSection = self.sectionCount() - 1; // continue at end
                    if (self.isRouteValid()) {
                        dispatchEvent(NavigationEvent.CONNECTION_UPDATED);
                        if (!started) {
                            // This runs on the main thread after onFinish has set ready, so
                            // startNavigation does not throw NotStartedException here.
                            startNavigation(host);
                        }
                        return;
                    }
                }
                Log.i("NavigationManager", "Navigation ended after update");
                // Either the connection is gone or the route is not valid: the navigation stops
                // permanently and saved state is deleted.
                stopNavigation(true);
            }

            @Override
            public void onError(CharSequence message) {
                // Errors are only logged here; there is no stop and no retry.
                Log.e("NavigationManager", "Error in init from update: " + message);
            }
        });
    }

    /**
     * Both methods are called on the main thread, through UpdateDoneTask and ErrorTask.
     */
    public interface UpdateCallback {
        /**
         * When the connection has been updated
         */
        void onUpdated();

        void onError(CharSequence message);
    }

    /**
     * Thrown when a subclass hook did not set its matching Called flag.
     */
    public static class NotCalledException extends RuntimeException {
        public NotCalledException(String msg) {
            super(msg);
        }
    }

    public static class NotStartedException extends RuntimeException {
    }

    /**
     * The ProgressListener given to TaskBatchRunner by startUpdate.
     */
    public class ConnectionCallbacks implements ProgressListener {

        @Override
        public void onSuccess(RequestError requestError) {
            Context context = appContext;
            // The request error is turned into text and posted as an ErrorTask; ready and updating
            // are not changed here.
            CharSequence error = app.util.AppUtils.getErrorText(context, requestError);
            AppUtils.runOnMainThread(new ErrorTask(NavigationManager.this, error));
        }

        @Override
        public void onFinish() {
            // Synchronized on the manager, so these flag changes cannot interleave with the
            // synchronized start, stop and resume methods.
            synchronized(NavigationManager.this) {
                stopIndex = 0;
                updated = false;

                persistState();

                // ready is set only after persisting, and updating is cleared just before
                // UpdateDoneTask is posted.
                ready = true;

                updating = false;
                AppUtils.runOnMainThread(new UpdateDoneTask(NavigationManager.this));
            }
        }
    }
}
