package app.common.binding;

import androidx.lifecycle.Observer;

import de.talnolor.ui.view.ComplexButton;

/**
 * Shows each observed text as the summary line of a complex button.
 */
public class SummaryObserver<T extends CharSequence> implements Observer<T> {
    public final ComplexButton view;

    public SummaryObserver(ComplexButton view) {
        this.view = view;
    }

    @Override
    public void onChanged(T summary) {
        view.setSummaryText(summary);
    }
}
