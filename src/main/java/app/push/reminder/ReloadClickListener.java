/*
 * After the user confirms the agreement, copies the interval screen's weekday and monitor flag
 * checkboxes into the subscription when those settings are edited on that screen itself. It then
 * sends the subscription with a PushUpdateTask whose result goes to ReminderLoadCallback. Any
 * request still held by the screen is cancelled first and replaced by the new one.
 */
package app.push.reminder;

import android.content.Context;
import android.view.View;

import app.push2.PushUpdateTask;
import app.core.AppConfig;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.util.AppUtils;

public class ReloadClickListener implements View.OnClickListener {

    public final PushIntervalScreen fragment;

    public ReloadClickListener(PushIntervalScreen i) {
        this.fragment = i;
    }

    @Override
    public void onClick(View v) {
        // user action
        PushUtils.confirmUserAgreement(fragment.getContext(), new Runnable() {
            @Override
            public void run() {
                if (fragment.request != null) {
                    fragment.request.cancel();
                }
                Context context = fragment.getContext();
                fragment.request = new HttpRequester(context);

                PushUpdateTask task = new PushUpdateTask(fragment.getContext(), fragment.request);
                // Weekdays are copied here only when the config does not put them on the repeat
                // subscreen (default: subscreen). Monitor flags are copied only for types with
                // push options and when they are not on a subscreen (default: not).
                boolean weekdaysOnSubscreen = AppConfig.instance.getBoolean("PUSH_WEEKDAYS_ON_SUBSCREEN", true);
                if (!weekdaysOnSubscreen) {
                    fragment.interval.setWeekdays(AppUtils.getCheckedWeekdays(fragment.weekdayChecks));
                }
                boolean hasPushOptions = AppUtils.hasPushOptions(fragment.getContext(), fragment.interval.getType());
                boolean monitorFlagsOnSubscreen = AppConfig.instance.getBoolean("PUSH_MONITORFLAGS_ON_SUBSCREEN", false);
                if (hasPushOptions && !monitorFlagsOnSubscreen) {
                    AppUtils.saveMonitorFlags(fragment.getContext(), fragment.interval, fragment.monitorFlagChecks);
                }
                // The subscription is fully updated above before the task starts, so the request
                // carries the edits.
                task.start4(
                        fragment.interval,
                        new ReminderLoadCallback(fragment)
                        );
                // Tracks 1 for a newly created subscription and 2 for an edited one.
                AppUtils.trackAlarmType(
                        fragment.isNew ? 1 : 2,
                        fragment.interval.getType());
            }
        });
    }
}
