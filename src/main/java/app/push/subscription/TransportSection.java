/*
 * Contract for a leg that is also a stop list, adding line name, flags, stops and a transport
 * type.
 */
package app.push.subscription;

import de.talnolor.data.TalnolorDataTypes;

public interface TransportSection extends Leg, StopList {

    String getLineName();

    boolean isAvailable();

    boolean isShared();

    boolean isRoundTrip();

    RouteResult getStops2();

    TalnolorDataTypes.IVGisType getGisType();
}
