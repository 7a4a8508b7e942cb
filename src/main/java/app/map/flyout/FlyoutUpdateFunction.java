package app.map.flyout;

import de.talnolor.maps.flyout.Flyout;

import l.Unit;
import l.n.a.Function0;
import l.n.b.FunctionReferenceImpl;

public final class FlyoutUpdateFunction extends FunctionReferenceImpl implements Function0<Unit> {
    /**
     * Calls updateAndScheduleNext on the flyout passed here. The result is always Unit.
     */
    public FlyoutUpdateFunction(Flyout flyout) {
        super(0, flyout, Flyout.class, "updateAndScheduleNext", "updateAndScheduleNext()V", 0);
    }

    @Override
    public final Unit invoke() {
        Flyout.access$updateAndScheduleNext((Flyout) receiver);
        return Unit.INSTANCE;
    }
}
