/*
 * Adapts a Kotlin no-argument function to Runnable; each run invokes it once and drops its result.
 */
package app.map.flyout;

import kotlin.jvm.functions.Function0;

public final class InvokeRunnable implements Runnable {
    public InvokeRunnable(Function0 action) {
        this.action = action;
    }

    public final Function0 action;

    @Override
    public final void run() {
        action.invoke();
    }
}
