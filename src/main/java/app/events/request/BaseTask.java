package app.events.request;

/**
 * A piece of work run by a request queue. cancel marks it; a running task checks the mark.
 */
public abstract class BaseTask implements Runnable {
    public volatile boolean cancelled;

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
