/*
 * Contract for one leg of a connection: name, icon, distance, stops, duration, attributes,
 * altitudes, delay and change rating. It also holds messages and a route through its parent
 * interfaces.
 */
package app.push.subscription;

import de.talnolor.data.TalnolorDataTypes;

public interface Leg extends MessageHolder, RouteHolder {

    int getIndex();

    String getName();

    Icon getIcon();

    int getDistance();

    /**
     * Location of section start
     */
    Stopover getDepartureStop();

    /**
     * Location of section end
     */
    Stopover getArrivalStop();

    /**
     * MasterConnection treats -1 here as no duration and reports 0 instead.
     */
    int getDuration();

    IndexedList<Attribute> getAttributes();

    int getStopCount();

    boolean isMatching(boolean isLast);

    LineInfo getOrigin();

    LineInfo getDestination();

    int getMinAltitude();

    int getArrivalDelay();

    int getMaxAltitude();

    TalnolorDataTypes.ChangeRating getChangeRating();

    boolean isCancelled();
}
