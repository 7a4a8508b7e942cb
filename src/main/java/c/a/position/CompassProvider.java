/*
 * Turns accelerometer and magnetometer readings into a compass heading and pushes heading and
 * bearing to registered HeadingListeners. As its own LocationListener it gets basic location
 * updates, requested in addListener, which keep lastPoint current for the bearing. Sensors are
 * registered with the first listener and released, together with the location request, when the
 * listener map becomes empty. Each listener entry can throttle its calls, and magnetometer
 * accuracy changes go to the AccuracyListeners.
 */
package c.a.position;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.common.GeoUtils;
import app.core.position.config.PositionProviderConfig;
import app.core.position.config.ProviderFeature;
import app.util.AppUtils;

import de.talnolor.data.GeoPoint;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class CompassProvider implements LocationListener {
    public static CompassProvider instance;

    public CompassProvider(Context context) {
        this.settings = AppUtils.getLocationService(context);
        sensors = new SensorHandler(context);
    }

    /**
     * Built lazily on the application context; unlike FusedLocationProvider, no lock is taken.
     */
    public static CompassProvider getInstance(Context context) {
        if (instance == null) {
            instance = new CompassProvider(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Accuracy of the latest magnetometer event.
     */
    public int lastAccuracy;
    public ArrayList<AccuracyListener> accuracyListeners = new ArrayList<AccuracyListener>();
    public LocationProvider settings;
    public SensorHandler sensors;
    /**
     * Last location received; while it is null, every bearing is NaN.
     */
    public GeoPoint lastPoint;
    /**
     * Keyed by identity, so adding the same listener object again replaces its entry and resets
     * its throttle.
     */
    public IdentityHashMap<HeadingListener, ListenerEntry> pointers = new IdentityHashMap<HeadingListener, ListenerEntry>();
    /** The basic location updates requested for the listeners, released with the last one. */
    public PositionProviderConfig locationRequest;

    /**
     * Requests basic location updates on every call, in place of the earlier request. Returns
     * false when either sensor is missing or registration fails.
     */
    public boolean addListener(HeadingListener listener, GeoPoint fixedPoint, long minCallInterval) {
        PositionProviderConfig locationServiceState = new PositionProviderConfig(this);
        locationServiceState.features.add(ProviderFeature.BASIC);
        // Drops the previous request before making a new one, so at most one request from this
        // class is active.
        settings.removeUpdates(locationRequest);
        locationRequest = locationServiceState;
        settings.requestUpdates(locationServiceState);
        // The listener is stored even when sensor registration then fails and the method returns
        // false.
        pointers.put(listener, new ListenerEntry(listener, fixedPoint, minCallInterval));
        SensorHandler handler = sensors;
        if (!handler.registered) {
            // Both sensors must exist and both registrations must succeed; the checks stop at the
            // first failure. A failed attempt is retried on the next addListener.
            handler.registered = handler.accelerometer != null
                    && handler.magnetometer != null
                    && handler.sensorManager.registerListener(handler, handler.accelerometer, SensorManager.SENSOR_DELAY_UI)
                    && handler.sensorManager.registerListener(handler, handler.magnetometer, SensorManager.SENSOR_DELAY_UI);
            // Undoes a half-done registration, for example when the accelerometer registered but
            // the magnetometer did not.
            if (!handler.registered) handler.sensorManager.unregisterListener(handler);
        }
        return handler.registered;
    }

    /**
     * Sensors and the location updates requested in addListener are released only when the last
     * listener is gone.
     */
    public void removeListener(HeadingListener listener) {
        // Removing a listener that isn't in the map still releases everything if the map is empty.
        pointers.remove(listener);
        if (pointers.size() == 0) {
            settings.removeUpdates(locationRequest);
            locationRequest = null;
            SensorHandler handler = sensors;
            if (handler.registered) {
                handler.sensorManager.unregisterListener(handler);
                handler.registered = false;
            }
        }
    }

    public class SensorHandler implements SensorEventListener {
        public final SensorManager sensorManager;
        public final Sensor accelerometer;
        public final Sensor magnetometer;
        public float lastHeading;
        public boolean registered = false;
        public float[] gravity;
        public float[] geomagnetic;

        public SensorHandler(Context appContext) {
            sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
            // A missing sensor manager or sensor leaves null here, which makes every addListener
            // return false.
            accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
            magnetometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) : null;
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                for (AccuracyListener l : accuracyListeners) {
                    l.onAccuracy(accuracy);
                }
            }
        }

        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = event.values;
                lastAccuracy = event.accuracy;
            }

            // No heading is computed until each sensor has reported at least once; only the latest
            // reading of each is kept.
            if (gravity != null && geomagnetic != null) {
                float[] R = new float[9];
                float[] I = new float[9];
                boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
                if (success) {
                    float[] orientation = new float[3];
                    SensorManager.getOrientation(R, orientation);
                    // The azimuth from getOrientation lies between -π and π, so theta lies between
                    // -180 and 180.
                    final float theta = (float) Math.toDegrees(orientation[0]);
                    float heading = theta;
                    // Maps the heading into (0, 360]: -90 becomes 270 and 0 becomes 360. One
                    // addition is enough because theta is at least -180.
                    while (heading <= 0) {
                        heading += 360;
                    }
                    // Changes of 0.5 or less are ignored and lastHeading stays put, so slow drift
                    // builds up until it passes the limit: from 10, a reading of 10.4 is skipped
                    // and 10.6 notifies.
                    if (Math.abs(lastHeading - heading) > 0.5) {
                        Set<Map.Entry<HeadingListener, ListenerEntry>> entries = pointers.entrySet();
                        long now = System.currentTimeMillis();
                        for (Map.Entry<HeadingListener, ListenerEntry> entry : entries) {
                            ListenerEntry listenerEntry = entry.getValue();
                            float bearing = Float.NaN;
                            if (lastPoint != null && listenerEntry.point != null) {
                                // The bearing is made relative to the heading and not wrapped: a
                                // bearing of 90 with heading 30 gives 60, and 10 with 350 gives
                                // -340.
                                bearing = (float) GeoUtils.bearing(lastPoint, listenerEntry.point) - heading;
                            }
                            HeadingListener l = listenerEntry.listener;
                            // A throttled entry fires once more than its interval has passed since
                            // its last call; lastUpdate starts at 0, so the first change always
                            // fires. Entries with interval 0 get every change.
                            if (listenerEntry.interval > 0 && l != null
                                    && now > listenerEntry.lastUpdate + listenerEntry.interval) {
                                listenerEntry.lastUpdate = now;
                                l.onHeading(heading, bearing);
                            } else if (listenerEntry.interval == 0) {
                                l.onHeading(heading, bearing);
                            }
                        }
                        // Updated only when a change is sent out.
                        lastHeading = heading;
                    }
                }
            }
        }
    }

    public class ListenerEntry {
        public HeadingListener listener;
        public GeoPoint point;
        public long interval = 0;
        public long lastUpdate;

        /**
         * A non-positive interval stays 0, which means every change is sent.
         */
        public ListenerEntry(HeadingListener listener, GeoPoint point, long interval) {
            this.listener = listener;
            this.point = point;
            if (interval > 0) {
                this.interval = interval;
            }
        }

    }

    public interface HeadingListener {
        public void onHeading(float heading, float bearing);
    }

    public interface AccuracyListener {
        /** @param accuracy one of {@link SensorManager#SENSOR_STATUS_UNRELIABLE}, {@link SensorManager#SENSOR_STATUS_ACCURACY_LOW},
         * {@link SensorManager#SENSOR_STATUS_ACCURACY_MEDIUM} or {@link SensorManager#SENSOR_STATUS_ACCURACY_HIGH} */
        public void onAccuracy(int accuracy);
    }

    @Override
    public void onLocation(LocationSample loc) {
        if (loc != null) {
            lastPoint = loc.getPoint();
        }
    }

    /**
     * Stop and error events are ignored; bearings keep using the last known point.
     */
    @Override
    public void onStop() {
    }

    @Override
    public void onError(ErrorCode errorCode) {
    }

}
