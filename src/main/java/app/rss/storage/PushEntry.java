package app.rss.storage;

import app.push.subscription.TalnolorDateTime;

/**
 * One push message of a news channel: its text, when it was received and the date it is about.
 */
public class PushEntry {
    public final String message;
    public final TalnolorDateTime received;
    public final TalnolorDateTime date;

    public PushEntry(String message, TalnolorDateTime received, TalnolorDateTime date) {
        this.message = message;
        this.received = received;
        this.date = date;
    }
}
