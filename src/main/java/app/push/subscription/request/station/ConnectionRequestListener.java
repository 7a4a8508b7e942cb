package app.push.subscription.request.station;

import app.events.request.RequestError;
import app.push.subscription.ItemList;

/**
 * Listens to a departure board request: its start, parts of the result as they arrive, the raw
 * answer, the complete result, an error and the end.
 */
public interface ConnectionRequestListener {
    void onStart();

    void onPartial(ItemList result);

    void onResult(byte[] result);

    void onComplete(ItemList complete);

    void onError(RequestError error);

    void onFinish();
}
