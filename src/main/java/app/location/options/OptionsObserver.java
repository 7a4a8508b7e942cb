package app.location.options;

import androidx.lifecycle.Observer;

/**
 * Shows the description of the chosen options in the options line of the board request.
 */
public class OptionsObserver implements Observer<String> {
    public final StationTableRequestFragment fragment;

    public OptionsObserver(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String description) {
        if (fragment.optionDescription != null) {
            fragment.optionDescription.setDescriptionText(description);
        }
    }
}
