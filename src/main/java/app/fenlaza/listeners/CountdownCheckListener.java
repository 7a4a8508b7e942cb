/*
 * Keeps the countdown choice of the station table options in step with its checkbox: it records
 * the state, sets timesButton to the opposite and, when checked, posts TRUE to countdownMode.
 */
package app.fenlaza.listeners;

import android.widget.CompoundButton;

import app.fenlaza.OverlayOptionsCallback;

import de.talnolor.location.stationtable.StationTableOverviewOptions;

public class CountdownCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final StationTableOverviewOptions options;

    public CountdownCheckListener(StationTableOverviewOptions options) {
        this.options = options;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        options.countdownChecked = isChecked;
        options.timesButton.setChecked(!isChecked);

        StationTableOverviewOptions.OptionsCallback callback = options.callback;
        if (callback != null) {
            // Only a check posts, so when both buttons flip together only the newly checked side
            // reports; the callback must be an OverlayOptionsCallback.
            if(isChecked) {
                ((OverlayOptionsCallback) callback).settings.countdownMode.postValue(Boolean.TRUE);
            }
        }
    }
}
