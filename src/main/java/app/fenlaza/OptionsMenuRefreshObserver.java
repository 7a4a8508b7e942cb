/*
 * Asks the host activity to rebuild its options menu whenever the mode changes. getActivity must
 * return non-null here, or the call throws.
 */
package app.fenlaza;

import androidx.lifecycle.Observer;

public class OptionsMenuRefreshObserver implements Observer<MessageLevel> {
    public final StationTableOverviewFragment fragment;

    public OptionsMenuRefreshObserver(StationTableOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(MessageLevel mode) {
        fragment.getActivity().invalidateOptionsMenu();
    }
}
