/*
 * Runnable that calls applyReminder on its owner, passing loading as the reminder flag and
 * refreshing as the push flag.
 */
package app.connection.overview;

public class ReminderRunnable implements Runnable {
    public final ReminderAction owner;

    public final boolean loading;

    public final boolean refreshing;

    public ReminderRunnable(ReminderAction owner, boolean loading, boolean refreshing) {

        this.owner = owner;
        this.loading = loading;
        this.refreshing = refreshing;
    }

    @Override
    public void run() {
        this.owner.applyReminder(loading, refreshing);
    }
}
