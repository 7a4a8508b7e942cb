package app.location.options;

/**
 * Brings the views of the board request in line with the request, on the main thread.
 */
public class StateChangeRunnable implements Runnable {
    public final StationTableRequestFragment fragment;

    public StateChangeRunnable(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.stationInput != null && fragment.getRequest() != null) {
            fragment.stationInput.setText(fragment.getRequest().start != null ? fragment.getRequest().start.getName() : null);
        }
        if (fragment.onlineOfflineSearchButton != null) {
            fragment.onlineOfflineSearchButton.setEnabled(fragment.getRequest() != null && fragment.getRequest().start != null);
        }
    }
}
