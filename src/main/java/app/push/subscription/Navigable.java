/*
 * Contract for a navigable part: origin, destination and start, a point looked up for a time, a
 * settable time, and readiness.
 */
package app.push.subscription;

import de.talnolor.data.GeoPoint;

public interface Navigable extends Part, MessageHolder {
    TalnolorDateTime getOrigin2();

    Stopover getDestination2();

    Stopover getStart();

    GeoPoint getPointAt(long time, int[] indices, boolean flag);

    int getIndex();

    int getDistance();

    void setTime(long departure);

    boolean isReady();

    IndexedList<RouteKey> getItems();
}
