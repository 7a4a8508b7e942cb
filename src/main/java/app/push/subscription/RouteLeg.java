/*
 * One route leg: destination, direction, location, name, operator, times, group id and messages.
 */
package app.push.subscription;

import de.talnolor.data.Location;

public interface RouteLeg extends MessageHolder {
    String getDestinationName();
    String getDirection();
    Location getLocation();
    String getName();
    String getOperator();
    TalnolorDateTime getTimes();
    String getGroupId();
}
