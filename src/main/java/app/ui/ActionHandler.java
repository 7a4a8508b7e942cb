package app.ui;

/**
 * Actions offered on a screen's content.
 */
public final class ActionHandler {

    private ActionHandler() {
    }

    /** Marks an object that takes part in a screen's content actions. */
    public interface Listener {
    }
}
