/*
 * A stop with index, number, name, place, id, distance, attributes and messages.
 */
package app.push.subscription;

public interface Stop extends MessageHolder {
    IndexedList<Attribute> getAttributes();
    int getDistance();
    int getIndex();
    String getName();
    String getPlace();
    String getStopId();
    int getStopNumber();
}
