package app.tariff.search;

import l.n.a.Function0;

import l.n.b.Intrinsics;

/**
 * Wraps a Function0 as a Runnable, used as the search screen's back action.
 */
public final class ActionRunnable implements Runnable {
    public final Function0 action;

    public ActionRunnable(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        Intrinsics.c(this.action.a(), "invoke(...)");
    }
}
