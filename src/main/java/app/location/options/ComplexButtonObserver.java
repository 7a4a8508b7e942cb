package app.location.options;

import androidx.lifecycle.Observer;

/**
 * Shows the description of the chosen options as the summary of the options button.
 */
public class ComplexButtonObserver implements Observer<String> {
    public final StationTableRequestFragment fragment;

    public ComplexButtonObserver(StationTableRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(String description) {
        if (fragment.optionsComplexButton != null) {
            fragment.optionsComplexButton.setSummaryText(description);
        }
    }
}
