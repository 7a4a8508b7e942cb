/*
 * Forwards a tap to the fragment's showOptions().
 */
package app.location.options;

import android.view.View;

/**
 * Opens the options of the board request.
 */
public class OptionsClickListener implements View.OnClickListener {
    public final StationTableRequestFragment fragment;

    public OptionsClickListener(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showOptions();
    }
}
