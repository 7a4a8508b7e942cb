package app.push.subscription;

/**
 * A whole connection: legs by index, changes, duration, price and sections.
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
