/*
 * Wraps a Flyout as a Kotlin no-argument function; each invocation runs the flyout's
 * updateAndScheduleNext and returns Unit.
 */
package app.map.flyout;

import de.talnolor.maps.flyout.Flyout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FlyoutUpdateFunction implements Function0<Unit> {
    /**
     * Held as Object and cast back to Flyout on every invoke.
     */
    public final Object receiver;

    public FlyoutUpdateFunction(Flyout flyout) {
        this.receiver = flyout;
    }

    @Override
    public final Unit invoke() {
        ((Flyout) receiver).updateAndScheduleNext();
        return Unit.INSTANCE;
    }
}
