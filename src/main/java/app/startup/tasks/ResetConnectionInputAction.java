package app.startup.tasks;

import app.core.data.request.connection.ConnectionRequest;

import l.Unit;
import l.n.a.Function1;
import l.n.b.Lambda;

/**
 * Resets the start and destination of a connection request.
 */
public final class ResetConnectionInputAction extends Lambda implements Function1<ConnectionRequest, Unit> {

    /**
     * The action holds no state, so one shared instance serves every modify call.
     */
    public static final ResetConnectionInputAction INSTANCE = new ResetConnectionInputAction();

    public ResetConnectionInputAction() {
        super(1);
    }

    @Override
    public Unit invoke(ConnectionRequest it) {
        // Only start and destination are cleared; other request fields stay.
        it.start = null;
        it.dest = null;

        return Unit.a;
    }
}
