package app.events.request;

/**
 * Runs the tasks of a request one after the other; cancel stops the running and the waiting
 * ones.
 */
public interface RequestNotifier {
    void submit(BaseTask task);

    void cancel();
}
