package app.connection.overview;

import androidx.lifecycle.MutableLiveData;

/**
 * A screen inside the connection overview whose results can be subscribed at an interval. The
 * overview shows the interval button for it: visible and enabled as the screen's values say, and
 * a click goes to the screen. The screen hides its own button once the overview shows one.
 */
public interface SearchHost {
    /** Whether the interval button is to be shown. */
    MutableLiveData<Boolean> getIntervalButtonVisibility();

    /** Whether the interval button is enabled (results are there and no search runs). */
    MutableLiveData<Boolean> getOverlayVisibility();

    void onIntervalButtonPressed();

    void hideIntervalButton();
}
