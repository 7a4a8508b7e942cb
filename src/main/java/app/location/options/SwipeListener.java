package app.location.options;

import android.view.View;

import de.talnolor.ui.view.HorizontalSwipeLayout;

/**
 * Swiping the options line away resets the options, as its reset button does.
 */
public class SwipeListener implements HorizontalSwipeLayout.SwipeListener {
    public final StationTableRequestFragment fragment;

    public SwipeListener(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSwiped(View contentView) {
        ResetClickListener.resetOptions(fragment);
    }
}
