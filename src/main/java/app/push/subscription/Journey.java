package app.push.subscription;

/**
 * A journey's stops by index, with its names, attributes, operating days and date, and its
 * realtime position (last passed stop and progress).
 */
public interface Journey extends MessageHolder, RouteHolder {
    IndexedList<Attribute> getAttributes();
    int getProgressPercent();
    int getNumberOfStops();
    IndexedList<String> getLineNames();
    Stopover getStop(int i);
    IndexedList<String> getOperators();
    IndexedList<String> getProductNames();
    int getLastPassedStopIndex();
    IndexedList<RouteKey> getSections();
    TalnolorDateTime getDate();
    boolean isPartial();
}
