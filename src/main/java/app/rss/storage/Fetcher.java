package app.rss.storage;

/**
 * Loads a result of type T (a channel, the channel list) and reports to a listener when done.
 */
public interface Fetcher<T> {

    /**
     * Told when a fetch ends, with a message for the user (null when there is nothing to tell)
     * and the address of the feed concerned, if any.
     */
    interface FetchListener {
        void showResult(CharSequence message, String rssUrl);
    }

    void fetch(T current, FetchListener listener);
}
