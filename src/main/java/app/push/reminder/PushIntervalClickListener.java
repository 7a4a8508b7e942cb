/*
 * Opens a time picker seeded with the interval's start time. On selection, it adjusts the screen's
 * interval from the picked time, passing the configured maximum and a minimum read from
 * preferences (5 minutes when unset). It then refreshes the screen's summaries. The picker is
 * shown as a dialog through the navigator.
 */
package app.push.reminder;

import android.view.View;

import app.core.AppConfig;
import app.datetime.TimePickerDialogFragment;
import app.push.ItemCallback;
import app.push.subscription.TalnolorDateTime;

public class PushIntervalClickListener implements View.OnClickListener {

    public final PushIntervalScreen screen;

    public PushIntervalClickListener(PushIntervalScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        TimePickerDialogFragment dialog = new TimePickerDialogFragment(screen, new ItemCallback() {
            @Override
            public void onDateTimeSelected(TalnolorDateTime t, boolean departure) {
                screen.interval.adjustFrom(t, AppConfig.instance.getPushMaxIntervalMinutes(), AppConfig.instance.preferences.getInt("PUSH_MIN_INTERVALL_MINUTES", 5));
                screen.updateSummaries();
            }
        }, screen.interval.getFromTime(), false);
        screen.talnolorContext.getNavigator().showAsDialog(dialog);
    }
}
