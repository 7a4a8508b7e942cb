/*
 * Forwards each description string emitted by a LiveData to the option description view. A null
 * value is passed on unchanged, since nothing here checks it.
 */
package app.fenlaza;

import androidx.lifecycle.Observer;

import de.talnolor.ui.view.OptionDescriptionView;

public class DescriptionTextObserver implements Observer<String> {
    public final StationTableOverviewFragment fragment;
    public final OptionDescriptionView descriptionView;

    public DescriptionTextObserver(StationTableOverviewFragment fragment, OptionDescriptionView descriptionView) {
        this.fragment = fragment;
        this.descriptionView = descriptionView;
    }

    @Override
    public void onChanged(String info) {
        descriptionView.setDescriptionText(info);
    }
}
