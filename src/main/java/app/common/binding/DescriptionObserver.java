package app.common.binding;

import androidx.lifecycle.Observer;

import de.talnolor.ui.view.OptionDescriptionView;

/**
 * Shows each observed text as the description of an option description view.
 */
public class DescriptionObserver<T extends CharSequence> implements Observer<T> {
    public final OptionDescriptionView view;

    public DescriptionObserver(OptionDescriptionView view) {
        this.view = view;
    }

    @Override
    public void onChanged(T description) {
        view.setDescriptionText(description);
    }
}
