/*
 * Guides the traveller along a connection's sections. Start and resume first skip the sections
 * whose arrival time has already passed by the clock. After that, position fixes from the GPS and
 * network providers move to the next section once the traveller is within the stop radius of the
 * current section's arrival stop. currentSection and currentStop hold the position in the route
 * and are read or changed by refreshRoute, onLocationChanged and the inner SectionTracker. A timer
 * reloads the connection every two minutes: success reruns the clock-based skip and reports
 * progress, failure reports an offline event. Stopping removes the location updates, cancels the
 * timer and shuts the Speaker down.
 */
package app.navigation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import app.base.guidance.NavigationStore;
import app.common.AppUtils;
import app.connection.ConnectionRequest;
import app.push.subscription.Connection;
import app.push.subscription.Leg;
import app.push.subscription.Stopover;
import app.push.subscription.TalnolorDateTime;

import c.a.f0.navigation.DestinationReachedTask;
import c.a.f0.navigation.NavigationEvent;
import c.a.f0.navigation.NavigationHandler;
import c.a.f0.navigation.NavigationManager;
import c.a.f0.navigation.NavigationSection;
import c.a.speech.UtteranceSpeaker;

import de.talnolor.data.GeoPoint;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Guidance along a connection: follows the traveller's position (Android's LocationManager) from
 * section to section, tells the listeners of the progress and events, speaks the next section
 * (Android's TextToSpeech) and refreshes the connection's realtime data regularly.
 */
public class RouteNavigationManager extends NavigationManager implements LocationListener {
    /**
     * Within this distance (meters) of a stop the traveller counts as there.
     */
    public static final float STOP_RADIUS_METERS = 60f;
    /**
     * A position less accurate than this (meters) does not move the guidance on.
     */
    public static final float REQUIRED_ACCURACY_METERS = 100f;
    /**
     * 2 × 60 × 1000 = 120000 ms, used both as the first delay and as the period of the realtime
     * refresh.
     */
    public static final long REFRESH_INTERVAL_MILLIS = 2 * 60 * 1000L;
    /**
     * Minimum time between updates asked of each provider; the minimum distance passed alongside
     * it is 10 meters.
     */
    public static final long LOCATION_INTERVAL_MILLIS = 5000L;

    /**
     * The index of the section the traveller is on.
     */
    public int currentSection;
    /**
     * Within the current section: 0 at its departure stop, 1 once underway.
     */
    public int currentStop;
    /**
     * Section index at the last progress dispatch made by onLocationChanged; stays -1 until the
     * first change there.
     */
    public int lastStopIndex = -1;
    /**
     * Judges by the clock whether a section is over; refreshRoute asks it about each section it
     * considers skipping.
     */
    public final NavigationHandler navigationHandler = new SectionTracker();
    /**
     * A cancelled Timer cannot schedule again, so start and resume replace it before scheduling
     * the refresh.
     */
    public Timer refreshTimer = new Timer("navigation-refresh");
    /**
     * Set by the pause steps (pauseTracking, updatePausedState) once they have run.
     */
    public boolean superCalled;
    /**
     * Created on start or resume, shut down and cleared on stop; while it is null, announceSection
     * speaks nothing.
     */
    public Speaker speaker;
    public final LocationManager locationManager;
    /**
     * True once at least one provider accepted the update request; it prevents a second
     * registration and tells pauseTracking whether removeUpdates is needed.
     */
    public boolean tracking;
    public Location lastFix;
    /**
     * Remembers that the last fix was too coarse, so INACCURATE_POSITION and ACCURATE_POSITION are
     * each sent once per change of state rather than once per fix.
     */
    public boolean inaccurate;

    public RouteNavigationManager(Context context, Connection connection, ConnectionRequest params) {
        super(context, connection, params);
        // When the service is unavailable this is null, and startTracking then returns without
        // asking for updates.
        this.locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public int sectionCount() {
        // Zero without a connection, which makes isRouteValid false.
        return connection != null ? connection.getSectionCount() : 0;
    }

    public boolean isRouteValid() {
        return connection != null && !connection.isCancelled() && sectionCount() > 0;
    }

    /**
     * Moves the guidance past the sections that are over by the clock.
     */
    public void refreshRoute() {
        if (!isRouteValid()) {
            return;
        }
        // One clock reading for the whole loop, so every section is judged against the same
        // moment.
        TalnolorDateTime now = new TalnolorDateTime();
        // Brings an index back into range, for example after the connection changed: with 3
        // sections, 5 becomes 2 and -1 becomes 0.
        currentSection = Math.max(0, Math.min(currentSection, sectionCount() - 1));
        // The loop stops at the last section, so the guidance stays there even when every arrival
        // time has passed. Example: sections ending 9:00, 9:30 and 10:00, checked at 9:40, move
        // the index from 0 to 1 to 2, then stop.
        while (currentSection < sectionCount() - 1
                && navigationHandler.handleSection(connection.getSection(currentSection), null, now)) {
            currentSection++;
            currentStop = 0;
        }
        stopIndex = currentSection;
    }

    @Override
    public boolean onStartNavigation() {
        if (!isRouteValid()) {
            return false;
        }
        startCalled = true;
        navigationHandler.reset();
        // Skips sections that are already over before the first announcement, so the spoken
        // section is the current one.
        refreshRoute();
        speaker = new Speaker(appContext);
        startTracking();
        // The previous timer may already be cancelled, and a cancelled Timer refuses new tasks, so
        // a fresh one is made.
        refreshTimer.cancel();
        refreshTimer = new Timer("navigation-refresh");
        startRefreshTimer();
        // The speaker was created just above, so this speaks; if text-to-speech is still starting,
        // Speaker queues the text.
        announceSection();
        dispatchProgress();
        return true;
    }

    @Override
    public void onStopNavigation() {
        stopCalled = true;
        // Removes the location updates only if tracking was on.
        pauseTracking();
        refreshTimer.cancel();
        if (speaker != null) {
            speaker.shutdown();
            speaker = null;
        }
    }

    @Override
    public boolean onResumeNavigation() {
        resumeCalled = true;
        refreshRoute();
        // A stop clears the speaker, so a resume after a stop builds a new one; an existing
        // speaker is kept.
        if (speaker == null) {
            speaker = new Speaker(appContext);
        }
        refreshTimer.cancel();
        refreshTimer = new Timer("navigation-refresh");
        startTracking();
        startRefreshTimer();
        // Removes the paused state that updatePausedState stored, since the guidance is running
        // again.
        new NavigationStore(appContext).preferences.edit().remove(NavigationStore.KEY_STATE).apply();
        dispatchProgress();
        return true;
    }

    /**
     * Stops following the position.
     */
    public void pauseTracking() {
        if (tracking) {
            locationManager.removeUpdates(this);
        }
        tracking = false;
    }

    /**
     * Stores that the guidance is paused, and where, so that a new start continues there.
     */
    public void updatePausedState() {
        // Example: the third section, once underway, is stored as paused:2:1.
        new NavigationStore(appContext).preferences.edit()
                .putString(NavigationStore.KEY_STATE, "paused:" + currentSection + ":" + currentStop)
                .apply();
    }

    /**
     * Follows the position from the providers the app may use.
     */
    public void startTracking() {
        // Returns early when already tracking, so this listener is not registered a second time.
        if (locationManager == null || tracking) {
            return;
        }
        // Fine permission allows both GPS and network; coarse permission allows only network.
        boolean fine = appContext.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        boolean coarse = appContext.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        try {
            // Both providers may be registered; tracking becomes true if either request goes
            // through.
            if (fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL_MILLIS, 10f, this, Looper.getMainLooper());
                tracking = true;
            }
            if ((fine || coarse) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL_MILLIS, 10f, this, Looper.getMainLooper());
                tracking = true;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            tracking = false;
        }
        // With no provider registered, the listeners learn that the position is unknown.
        if (!tracking) {
            dispatchEvent(NavigationEvent.UNKNOWN_POSITION);
        }
    }

    /**
     * Refreshes the connection (realtime) regularly while the guidance runs.
     */
    public void startRefreshTimer() {
        // The task runs on the timer's background thread, not on the main thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                startUpdate(new UpdateCallback() {
                    @Override
                    public void onUpdated() {
                        // After the update, sections whose new arrival time has passed are skipped
                        // before progress is sent.
                        refreshRoute();
                        dispatchEvent(NavigationEvent.CONNECTION_UPDATED);
                        dispatchProgress();
                    }

                    @Override
                    public void onError(CharSequence message) {
                        // A failed refresh is reported only as being offline; the message itself
                        // is not passed on.
                        dispatchEvent(NavigationEvent.OFFLINE);
                    }
                });
            }
        }, REFRESH_INTERVAL_MILLIS, REFRESH_INTERVAL_MILLIS);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!active || !isRouteValid()) {
            return;
        }
        // A fix without an accuracy value is accepted. Example: a 150 m fix sends
        // INACCURATE_POSITION once, and further 150 m fixes send nothing.
        if (location.hasAccuracy() && location.getAccuracy() > REQUIRED_ACCURACY_METERS) {
            if (!inaccurate) {
                inaccurate = true;
                dispatchEvent(NavigationEvent.INACCURATE_POSITION);
            }
            return;
        }
        // The first good fix after coarse ones ends the inaccurate state.
        if (inaccurate) {
            inaccurate = false;
            dispatchEvent(NavigationEvent.ACCURATE_POSITION);
        }
        lastFix = location;
        Leg leg = connection.getSection(currentSection);
        float toArrival = distanceTo(location, leg.getArrivalStop());
        float toDeparture = distanceTo(location, leg.getDepartureStop());
        // 0 while within 60 m of the departure stop, 1 beyond it: 45 m gives 0, 80 m gives 1. A
        // departure stop without coordinates measures Float.MAX_VALUE and so gives 1.
        int stop = toDeparture > STOP_RADIUS_METERS ? 1 : 0;
        boolean changed = stop != currentStop;
        currentStop = stop;
        // Being within 60 m of the arrival stop ends the section, whatever the departure check
        // decided.
        if (toArrival <= STOP_RADIUS_METERS) {
            // On the last section this is the destination: the task is handed to the main thread
            // and no progress is dispatched here.
            if (currentSection >= sectionCount() - 1) {
                AppUtils.runOnMainThread(new DestinationReachedTask(this, true));
                return;
            }
            // Advances by only one section per fix, even if the next section's arrival stop is
            // also in range.
            currentSection++;
            currentStop = 0;
            stopIndex = currentSection;
            changed = true;
            announceSection();
        }
        // Progress goes out only when the stop state or the section changed, not for every fix.
        if (changed) {
            lastStopIndex = stopIndex;
            dispatchProgress();
        }
    }

    /**
     * Meters from the position to the stop, or the largest float when the stop has no place.
     */
    public static float distanceTo(Location location, Stopover stop) {
        // Float.MAX_VALUE is never within STOP_RADIUS_METERS, so a stop without coordinates is
        // never counted as reached.
        if (stop == null || stop.getLocation() == null || stop.getLocation().getPoint() == null) {
            return Float.MAX_VALUE;
        }
        GeoPoint point = stop.getLocation().getPoint();
        // Location.distanceBetween writes the distance in meters into the first element of the
        // array.
        float[] result = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), point.getLatitude(), point.getLongitude(), result);
        return result[0];
    }

    /**
     * Speaks the current section: its name and where it ends.
     */
    public void announceSection() {
        if (speaker == null || !isRouteValid()) {
            return;
        }
        Leg leg = connection.getSection(currentSection);
        StringBuilder text = new StringBuilder();
        // Example: a leg named "Bus 12" ending at "Central" is spoken as "Bus 12, Central";
        // without a name, only the stop name is spoken.
        if (leg.getName() != null) {
            text.append(leg.getName());
        }
        Stopover arrival = leg.getArrivalStop();
        if (arrival != null && arrival.getLocation() != null && arrival.getLocation().getName() != null) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(arrival.getLocation().getName());
        }
        // When neither part is known the text is empty, and say ignores it.
        speaker.say(text.toString());
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Unknown position is reported only once neither GPS nor network is enabled, whichever
        // provider was just turned off.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            dispatchEvent(NavigationEvent.UNKNOWN_POSITION);
        }
    }

    /**
     * Decides by the clock whether a section is over: once its arrival time has passed.
     */
    public class SectionTracker implements NavigationHandler {
        public boolean ready;

        @Override
        public boolean handleSection(Leg section, NavigationSection handler, TalnolorDateTime time) {
            // The tracker counts as ready once it has judged any section.
            ready = true;
            int index = -1;
            // Finds the section by identity, so only a leg object of the current connection
            // matches; any other leg is treated as not over.
            for (int i = 0; i < sectionCount(); i++) {
                if (connection.getSection(i) == section) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                return false;
            }
            TalnolorDateTime arrival = app.util.AppUtils.getStopDateTime(connection, connection.getSection(index), false);
            // A section without a time is never over; the time must be strictly earlier than now,
            // so an equal time keeps the section.
            return arrival != null && arrival.getMillis() < time.getMillis();
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public boolean isActive() {
            // Active means at least one location provider is registered.
            return tracking;
        }

        @Override
        public void reset() {
            // Also clears the manager's last fix and inaccuracy flag, so a restart does not carry
            // over an old position.
            ready = false;
            lastFix = null;
            inaccurate = false;
        }
    }

    /**
     * Speaks the guidance's texts one after the other.
     */
    public static class Speaker extends UtteranceSpeaker implements TextToSpeech.OnInitListener {
        /**
         * Set only by a successful init; until then, say queues the texts.
         */
        public boolean initialized;
        public boolean speaking;
        /**
         * Gives each utterance its own id: navigation-1, navigation-2, and so on.
         */
        public int utteranceCount;

        public Speaker(Context context) {
            queue = new ArrayDeque<>();
            // Initialisation finishes asynchronously and reports the result to onInit.
            tts = new TextToSpeech(context, this);
        }

        @Override
        public void onInit(int status) {
            // On failure the queued texts stay queued and later texts are queued too, so nothing
            // is spoken.
            initialized = status == TextToSpeech.SUCCESS;
            if (initialized) {
                tts.setLanguage(Locale.getDefault());
                tts.setOnUtteranceCompletedListener(this);
                // Speaks the texts given before init in the order they were queued.
                while (!queue.isEmpty()) {
                    speak(String.valueOf(queue.poll()));
                }
            }
        }

        public void say(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            if (initialized) {
                speak(text);
            } else {
                queue.add(text);
            }
        }

        public void speak(String text) {
            speaking = true;
            // QUEUE_ADD appends behind what is playing, so one announcement never cuts off
            // another.
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, "navigation-" + (++utteranceCount));
        }

        @Override
        public void onUtteranceCompleted(String utteranceId) {
            // Finished only when the engine has nothing left to say; a second queued text keeps
            // speaking true.
            onFinished(!tts.isSpeaking());
        }

        /**
         * Notes whether all texts have been spoken.
         */
        @Override
        public void onFinished(boolean finished) {
            speaking = !finished;
        }

        public void shutdown() {
            // Drops the queued texts and releases the engine; the speaker cannot be used after
            // this.
            queue.clear();
            tts.stop();
            tts.shutdown();
        }
    }
}
