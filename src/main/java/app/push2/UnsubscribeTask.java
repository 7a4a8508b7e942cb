package app.push2;

/**
 * Unsubscribes the line feed with the given id at the push session and tells the session's
 * callback whether it is inactive now.
 */
public class UnsubscribeTask implements Runnable {
    public final PushSessionBase session;
    public final String id;

    public UnsubscribeTask(PushSessionBase session, String id) {
        this.session = session;
        this.id = id;
    }

    @Override
    public void run() {
        synchronized (session.lock) {
            int status = session.deleteEntry(id);
            if (status == 0) {
                session.callback.setPushInactive(id);
            } else {
                session.callback.showMessage(session.context.getString(de.talnolor.common.R.string.haf_error_push_unknown));
            }
        }
    }
}
