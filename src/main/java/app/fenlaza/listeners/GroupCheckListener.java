/*
 * Records the grouping choice from its checkbox, sets chronoButton to the opposite, and on a check
 * posts TRUE to groupMode, which the fragment observes to redraw the radio buttons.
 */
package app.fenlaza.listeners;

import android.widget.CompoundButton;

import app.fenlaza.OverlayOptionsCallback;

import de.talnolor.location.stationtable.StationTableOverviewOptions;

public class GroupCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final StationTableOverviewOptions options;

    public GroupCheckListener(StationTableOverviewOptions options) {
        this.options = options;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        options.lineChecked = isChecked;
        options.chronoButton.setChecked(!isChecked);

        StationTableOverviewOptions.OptionsCallback callback = options.callback;
        if (callback != null) {
            // Unchecking posts nothing; the cast fails unless the callback is an
            // OverlayOptionsCallback.
            if(isChecked) {
                ((OverlayOptionsCallback) callback).settings.groupMode.postValue(Boolean.TRUE);
            }
        }
    }
}
