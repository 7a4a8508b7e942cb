/*
 * A stateless one-argument function passed to the connection request store's modify. It clears the
 * request's start and target and returns Unit.
 */
package app.startup.tasks;

import app.connection.ConnectionRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Resets the start and destination of a connection request.
 */
public final class ResetConnectionInputAction extends Lambda<Unit> implements Function1<ConnectionRequest, Unit> {

    public static final ResetConnectionInputAction INSTANCE = new ResetConnectionInputAction();

    public ResetConnectionInputAction() {
        // Arity 1 matches the single-argument Function1 interface.
        super(1);
    }

    @Override
    public Unit invoke(ConnectionRequest it) {
        it.start = null;
        it.target = null;

        return Unit.INSTANCE;
    }
}
