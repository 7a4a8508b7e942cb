package app.request.task.parser;

import android.content.Context;

import app.request.task.HciClient;

import de.talnolor.hci.model.HCIResult;

/**
 * Reads a stored server answer (the raw JSON bytes of a result) back into a result, the way
 * {@link HciClient} reads answers from the network.
 */
public class HciResultParser {

    public final HciClient client;

    public HciResultParser(Context context) {
        this.client = new HciClient(context);
    }

    /**
     * The result of the bytes, or null when they hold no readable result.
     */
    public HCIResult parse(byte[] bytes) {
        return client.parseResult(bytes);
    }
}
