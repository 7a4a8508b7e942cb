/*
 * Moves the live map camera using three trackers: one that follows a product with its heading, one
 * that moves to it at a widened zoom, and one whose moves end at the first map update. update,
 * show and applyTarget run under the controller's lock, cancel the trackers that must stop and
 * schedule one. Scheduling posts a move 300 ms later on the main looper and hooks a listener into
 * the camera options, so each update notification triggers another delayed move. A tracker keeps
 * moving until cancel clears its active flag, after which pending moves do nothing. The same
 * methods also switch the crosshair on expanding map screens.
 */
package app.livemap.marker;

import android.os.Handler;
import android.os.Looper;

import app.core.AppConfig;
import app.core.map.livemap.LiveMapController;
import app.map.api.MapOptions;
import app.map.overlay.UpdateListener;
import app.map.overlay2.MapScreenConfig;
import app.push.subscription.Navigable;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.maps.screen.ExpandingMapScreen;

public class LiveMapCameraController {
    public final BasicMapScreen mapScreen;
    public final LiveMapController provider;
    /**
     * Built with cancelled set, so its first map update after schedule deactivates it instead of
     * moving again; applyTarget uses it when following stops.
     */
    public volatile CameraTracker overviewState;
    /**
     * Built with the map's zoom at construction and keepZoom off, so each move carries the map's
     * current zoom; update schedules it.
     */
    public volatile CameraTracker idleState;
    /**
     * Passes a heading buffer to the product and keeps its fixed zoom of 17; show schedules it and
     * isFollowing reports its active flag.
     */
    public volatile CameraTracker followState;
    /**
     * Bound to the main looper, so every delayed camera move runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays false unless the screen configuration has a live map section.
     */
    public boolean followTrain3D;

    /**
     * One camera behaviour whose MapOptions object is reused for every move; active and scheduled
     * decide whether moveCamera acts. The flags are volatile because they are written under the
     * controller's lock and read from posted runnables.
     */
    public class CameraTracker {
        /**
         * One-element array handed to getPointAt in follow mode; element 0 is then converted by
         * indexToDegrees.
         */
        public int[] headingBuffer;
        public volatile boolean active;
        public volatile MapOptions cameraPosition;
        public volatile boolean cancelled;
        public volatile boolean scheduled;
        public float zoom;
        public final boolean keepZoom;
        public volatile boolean follow;
        public volatile boolean keepNorth;

        /**
         * The flags map one to one: canFollow to follow, keepTop to keepNorth, autoLayout to
         * cancelled, fixedZoomFlag to keepZoom; fixedZoom seeds both zoom and the options' default
         * zoom.
         */
        public CameraTracker(float fixedZoom, boolean canFollow, boolean keepTop, boolean autoLayout, boolean fixedZoomFlag) {
            this.headingBuffer = new int[1];
            MapOptions ctrl = new MapOptions();
            ctrl.defaultZoom = fixedZoom;
            this.cameraPosition = ctrl;
            this.zoom = fixedZoom;
            this.follow = canFollow;
            this.keepNorth = keepTop;
            this.cancelled = autoLayout;
            this.keepZoom = fixedZoomFlag;
        }

        /**
         * Does nothing until the map is loaded, the tracker is active and a target exists; while a
         * schedule is pending, a call with disabled true is ignored as well. A product target wins
         * over a location and is placed at the current time.
         */
        public final synchronized void moveCamera(boolean disabled, MoveTarget target) {
            if (LiveMapCameraController.this.mapScreen.mapComponent.isMapLoaded() && this.active
                    && (!this.scheduled || !disabled) && target != null) {
                long now = System.currentTimeMillis();
                GeoPoint camCenter = null;
                // A null holder outside follow mode means no heading is requested, and the minimum
                // zoom below is set to 0.
                int[] headingHolder = this.follow ? this.headingBuffer : null;
                if (target.product != null) {
                    camCenter = target.product.getPointAt(now, headingHolder, false);
                } else if (target.location != null) {
                    camCenter = target.location.getPoint();
                }
                if (camCenter != null) {
                    MapOptions mapOptions = this.cameraPosition;
                    mapOptions.points = new GeoPoint[]{camCenter};
                    mapOptions.setMinZoom(this.follow ? LiveMapCameraController.this.provider.indexToDegrees(this.headingBuffer[0]) : 0.0f);
                    // True only for moves made while a schedule is pending; the map-update
                    // callback clears scheduled before its own move.
                    mapOptions.setEnabled(this.scheduled);
                    // Without keepNorth the max zoom is forced to 0; with keepNorth it becomes 90
                    // only while scheduled and otherwise keeps its last value.
                    if (!this.keepNorth) {
                        this.cameraPosition.setMaxZoom(0.0f);
                    } else if (this.scheduled) {
                        this.cameraPosition.setMaxZoom(90.0f);
                    }
                    // Trackers without keepZoom adopt the map's current zoom, so the request
                    // carries whatever zoom the map shows now.
                    if (!this.keepZoom) {
                        this.cameraPosition.setDefaultZoom(LiveMapCameraController.this.mapScreen.getMapZoom());
                    }
                    LiveMapCameraController.this.mapScreen.applyMapRequest(this.cameraPosition);
                }
            }
        }

        /**
         * Marks the tracker active, installs a DelayedMoveCallback as the options' mapStyle so map
         * updates can re-trigger moves, and posts the first move 300 ms later, which normally
         * still sees scheduled set.
         */
        public void schedule(final MoveTarget target) {
            this.scheduled = true;
            this.active = true;
            this.cameraPosition.mapStyle = new DelayedMoveCallback(this, target);
            LiveMapCameraController.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CameraTracker.this.moveCamera(false, target);
                }
            }, 300L);
        }

        /** Moves the camera again shortly after the map has been updated. */
        public class DelayedMoveCallback implements UpdateListener {
            public final MoveTarget target;
            public final CameraTracker tracker;

            public DelayedMoveCallback(CameraTracker tracker, MoveTarget target) {
                this.tracker = tracker;
                this.target = target;
            }

            @Override
            public void notifyUpdate() {
                // Each notification posts its own 300 ms runnable, so several updates in a row
                // queue several moves.
                LiveMapCameraController.this.handler.postDelayed(new DelayedMoveRunnable(this), 300L);
            }

            public class DelayedMoveRunnable implements Runnable {
                public final DelayedMoveCallback callback;

                public DelayedMoveRunnable(DelayedMoveCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void run() {
                    // A tracker built with cancelled set stops here; the others clear scheduled
                    // and move again, so this and later moves go out with the options disabled.
                    if (this.callback.tracker.cancelled) {
                        this.callback.tracker.cancel();
                    } else {
                        this.callback.tracker.scheduled = false;
                        this.callback.tracker.moveCamera(false, this.callback.target);
                    }
                }
            }
        }

        /**
         * Runnables already posted still fire, but moveCamera then returns at once because active
         * is false.
         */
        public void cancel() {
            this.active = false;
            this.scheduled = false;
        }
    }

    /**
     * Each constructor sets only one of the two fields; moveCamera checks product first.
     */
    public static final class MoveTarget {
        public Location location;
        public Navigable product;

        public MoveTarget(Navigable product) {
            this.product = product;
        }

        public MoveTarget(Location location) {
            this.location = location;
        }
    }

    public LiveMapCameraController(BasicMapScreen mapScreen, LiveMapController provider) {
        this.mapScreen = mapScreen;
        this.provider = provider;
        // idle starts at the map's current zoom; follow and overview use a fixed zoom of 17.
        this.idleState = new CameraTracker(mapScreen.getMapZoom(), false, false, false, false);
        this.followState = new CameraTracker(17.0f, true, true, false, true);
        this.overviewState = new CameraTracker(17.0f, false, false, true, true);
        MapScreenConfig mapConfiguration = mapScreen.mapConfiguration;
        if (mapConfiguration != null && mapConfiguration.getLiveMap() != null) {
            this.followTrain3D = mapScreen.mapConfiguration.getLiveMap().getFollowTrain3D();
        }
    }

    public void update(Navigable product, int distanceMeters) {
        synchronized (this) {
            // Example: map zoom 12 and distanceMeters 15 give zoom 15.0, which raises the overview
            // and idle zooms if they were lower before idle is scheduled toward the product.
            float zoom = Math.max(this.mapScreen.getMapZoom(), (float) distanceMeters);
            if (product != null) {
                this.overviewState.cancel();
                this.overviewState.zoom = Math.max(this.overviewState.zoom, zoom);
                this.overviewState.cameraPosition.defaultZoom = zoom;
                this.followState.cancel();
                this.idleState.zoom = Math.max(this.idleState.zoom, zoom);
                this.idleState.cameraPosition.defaultZoom = zoom;
                this.idleState.schedule(new MoveTarget(product));
            } else {
                // product is null in this branch, so this is applyTarget(null): all three trackers
                // stop and the configured crosshair setting is restored.
                applyTarget(product != null ? new MoveTarget(product) : null);
            }
            // While a product is tracked, the crosshair and the centre marker are hidden.
            if (product != null && this.mapScreen instanceof ExpandingMapScreen) {
                ExpandingMapScreen expandingMapScreen = (ExpandingMapScreen) this.mapScreen;
                expandingMapScreen.crosshairEnabled = false;
                expandingMapScreen.mapView.setDisableCenterMarker(true);
            }
        }
    }

    /**
     * Starts follow mode after stopping the other two trackers; a null product stops all three, as
     * in update.
     */
    public void show(Navigable product) {
        synchronized (this) {
            if (product != null) {
                this.overviewState.cancel();
                this.idleState.cancel();
                this.followState.schedule(new MoveTarget(product));
            } else {
                applyTarget(product != null ? new MoveTarget(product) : null);
            }
            if (product != null && this.mapScreen instanceof ExpandingMapScreen) {
                ExpandingMapScreen expandingMapScreen = (ExpandingMapScreen) this.mapScreen;
                expandingMapScreen.crosshairEnabled = false;
                expandingMapScreen.mapView.setDisableCenterMarker(true);
            }
        }
    }

    public boolean isFollowing() {
        synchronized (this) {
            return this.followState.active;
        }
    }

    public void setTarget(Navigable currentProduct) {
        applyTarget(currentProduct != null ? new MoveTarget(currentProduct) : null);
    }

    /**
     * The follow flag is read before cancelling, so a non-null target only gets an overview move
     * when the camera had been following; otherwise the overview tracker is stopped too.
     */
    public final void applyTarget(MoveTarget target) {
        synchronized (this) {
            boolean followed = this.followState.active;
            this.idleState.cancel();
            this.followState.cancel();
            if (target == null || !followed) {
                this.overviewState.cancel();
            } else {
                this.overviewState.schedule(target);
            }
            if (this.mapScreen instanceof ExpandingMapScreen) {
                ExpandingMapScreen expandingMapScreen = (ExpandingMapScreen) this.mapScreen;
                // Crosshair visibility comes from configuration and defaults to on; the centre
                // marker is hidden exactly when the crosshair is off.
                boolean crosshair = AppConfig.instance.getBoolean("EXPANDING_MAP_WITH_CROSSHAIR", true);
                expandingMapScreen.crosshairEnabled = crosshair;
                expandingMapScreen.mapView.setDisableCenterMarker(!crosshair);
            }
        }
    }
}
