/*
 * Handles the button opposite the countdown choice: a check here means countdown is off, so
 * countdownChecked and countdownButton take the inverse and a check posts FALSE to countdownMode.
 */
package app.fenlaza.listeners;

import android.widget.CompoundButton;

import app.fenlaza.OverlayOptionsCallback;

import de.talnolor.location.stationtable.StationTableOverviewOptions;

public class CountdownInverseListener implements CompoundButton.OnCheckedChangeListener {
    public final StationTableOverviewOptions options;

    public CountdownInverseListener(StationTableOverviewOptions options) {
        this.options = options;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        options.countdownChecked = !isChecked;
        options.countdownButton.setChecked(!isChecked);

        StationTableOverviewOptions.OptionsCallback callback = options.callback;
        if (callback != null) {
            // Unchecking posts nothing; the cast fails unless the callback is an
            // OverlayOptionsCallback.
            if(isChecked) {
                ((OverlayOptionsCallback) callback).settings.countdownMode.postValue(Boolean.FALSE);
            }
        }
    }
}
