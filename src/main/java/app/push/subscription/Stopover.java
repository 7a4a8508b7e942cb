/*
 * A journey's call at one stop. It covers planned, realtime and delayed arrival and departure
 * times, platform and platform change, cancellation, hidden-time and reachability flags, first or
 * last position, attributes and messages.
 */
package app.push.subscription;

import de.talnolor.data.Location;
import de.talnolor.data.Platform;

public interface Stopover extends MessageHolder {
    IndexedList<Attribute> getAttributes();
    int getArrivalDelay();
    int getArrivalTime();
    int getDelay();
    int getDepartureDelay();
    int getDepartureTime();
    Location getLocation();
    int getPlannedTime();
    Platform getPlatform();
    Platform getPlatformInfo();
    int getRealtimeDepartureTime();
    int getArrivalTimezoneOffset();
    boolean isDepartureCancelled();
    boolean hasPlatformChange();
    boolean isCancelled();
    boolean isFirst();
    boolean isLast();
    boolean isDepartureTimeHidden();
    boolean isReachable();
    boolean isArrivalDelayApproximate();
    boolean isArrivalTimeHidden();
}
