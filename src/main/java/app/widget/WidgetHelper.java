package app.widget;

/**
 * Parts shared by the widget configuration screens.
 */
public final class WidgetHelper {
    private WidgetHelper() {
    }

    /**
     * The party a widget configuration reports to; its owner finishes the configuring activity
     * (see FinishRunnable).
     */
    public interface Callback {
    }
}
