package app.push2;

/**
 * Subscribes the line feed with the given id (and route) at the push session and tells the
 * session's callback whether it is active now.
 */
public class SubscribeTask implements Runnable {
    public final PushSessionBase session;
    public final String id;
    public final String route;

    public SubscribeTask(PushSessionBase session, String id, String route) {
        this.session = session;
        this.id = id;
        this.route = route;
    }

    @Override
    public void run() {
        synchronized (session.lock) {
            int status = session.updateEntry(id, route);
            if (status == 0) {
                session.callback.setPushActive(id);
            } else {
                session.callback.showMessage(session.context.getString(de.talnolor.common.R.string.haf_error_push_unknown));
            }
        }
    }
}
