package app.push.subscription;

import app.events.request.RequestError;
import app.push.subscription.request.stationinput.StationInputRequest;

/**
 * Message holder for station input results, with the request, error and completeness.
 */
public interface ItemList extends MessageHolder {

    boolean isEmpty();

    int size();

    AttributedPart get(int index);

    RequestError getQuery();

    boolean isComplete();

    StationInputRequest getInfo();

    TalnolorDateTime getRoute();
}
