/*
 * Handles the button opposite the grouping choice: a check here means grouping is off, so
 * lineChecked and lineButton take the inverse and a check posts FALSE to groupMode.
 */
package app.fenlaza.listeners;

import android.widget.CompoundButton;

import app.fenlaza.OverlayOptionsCallback;

import de.talnolor.location.stationtable.StationTableOverviewOptions;

public class GroupInverseListener implements CompoundButton.OnCheckedChangeListener {
    public final StationTableOverviewOptions options;

    public GroupInverseListener(StationTableOverviewOptions options) {
        this.options = options;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        options.lineChecked = !isChecked;
        options.lineButton.setChecked(!isChecked);

        StationTableOverviewOptions.OptionsCallback callback = options.callback;
        if (callback != null) {
            // Only a check posts, so a paired flip reports once; the cast needs an
            // OverlayOptionsCallback.
            if(isChecked) {
                ((OverlayOptionsCallback) callback).settings.groupMode.postValue(Boolean.FALSE);
            }
        }
    }
}
