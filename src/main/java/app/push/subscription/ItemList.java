/*
 * Contract for a message holder listing attributed parts, plus its query, request info,
 * completeness and a date-time.
 */
package app.push.subscription;

import app.events.request.RequestError;
import app.stationinput.ConnectionRequest;

public interface ItemList extends MessageHolder {

    boolean isEmpty();

    int size();

    AttributedPart get(int index);

    RequestError getQuery();

    boolean isComplete();

    ConnectionRequest getInfo();

    TalnolorDateTime getRoute();
}
