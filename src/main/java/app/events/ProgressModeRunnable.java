/*
 * When run, switches the events list's empty view into or out of its progress state.
 * EventsFragment posts it to the main looper at the start and end of each load.
 */
package app.events;

public class ProgressModeRunnable implements Runnable {
    public final EventListAdapter eventsFragment;
    public final boolean progressMode;

    public ProgressModeRunnable(EventListAdapter eventsFragment, boolean progressMode) {
        this.eventsFragment = eventsFragment;
        this.progressMode = progressMode;
    }

    @Override
    public void run() {
        eventsFragment.emptyView.setProgressMode(progressMode);
    }
}
