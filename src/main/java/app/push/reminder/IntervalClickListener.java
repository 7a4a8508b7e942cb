/*
 * Opens a time picker dialog over the push interval screen, seeded with the interval's end time
 * and without a clear option. When the user picks a time, the interval object shared with the
 * screen is adjusted between the configured interval limits. The screen's summaries are then
 * redrawn to show the change.
 */
package app.push.reminder;

import android.view.View;

import app.push.ItemCallback;
import app.core.AppConfig;
import app.push.subscription.TalnolorDateTime;
import app.datetime.TimePickerDialogFragment;

/**
 * a listener that opens the time picker for the interval
 */
public class IntervalClickListener implements View.OnClickListener {

    public final PushIntervalScreen fragment;

    public IntervalClickListener(PushIntervalScreen f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        ItemCallback itemCallback = new ItemCallback() {
            @Override
            public void onDateTimeSelected(TalnolorDateTime value, boolean departure) {
                // The upper limit in minutes comes from AppConfig. The lower limit is read from
                // the preferences and falls back to 5 minutes when unset.
                fragment.interval.adjustTo(value, AppConfig.instance.getPushMaxIntervalMinutes(),
                        AppConfig.instance.preferences.getInt("PUSH_MIN_INTERVALL_MINUTES", 5));
                fragment.updateSummaries();
            }
        };
        boolean showClear = false;
        TimePickerDialogFragment dialogFragment
                = new TimePickerDialogFragment(fragment, itemCallback,
                fragment.interval.getToTime(), showClear);

        fragment.appComponents.getNavigator().showAsDialog(dialogFragment);
    }
}
