package app.data.request.relation;

import app.events.request.ConnectionRequestBase;
import app.push.subscription.TalnolorDateTime;

/**
 * What was fetched for a stored request: the URL of the result and the time it was ready.
 */
public class ReadyEntry {
    public final ConnectionRequestBase request;
    public final String url;
    public final TalnolorDateTime readyTime;

    public ReadyEntry(ConnectionRequestBase request, String url, TalnolorDateTime readyTime) {
        this.request = request;
        this.url = url;
        this.readyTime = readyTime;
    }
}
