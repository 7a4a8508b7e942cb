package app.location.options;

import android.view.View;

/**
 * Starts the board search, online or offline as the search button says.
 */
public class SearchClickListener implements View.OnClickListener {
    public final StationTableRequestFragment fragment;
    public boolean offline;

    public SearchClickListener(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    public void onSearch(boolean offline) {
        fragment.startRequest(fragment.requireActivity(), fragment.getNavigator(), fragment, offline, "departure");
    }

    @Override
    public void onClick(View view) {
        onSearch(offline);
    }
}
