package app.widget;

/**
 * Plans the updates of the connection widgets (by alarm or by job, as the Android version allows).
 */
public interface WidgetScheduler {
    /**
     * Cancels the planned updates.
     */
    void cancel();

    /**
     * Updates all widgets now.
     */
    void scheduleDefault();

    /**
     * Plans the next update, if any widget has a request and updates are switched on.
     */
    void reschedule();

    /**
     * Updates the given widgets now.
     */
    void scheduleJob(int[] widgetIds, boolean foreground);
}
