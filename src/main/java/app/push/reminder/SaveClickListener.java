package app.push.reminder;

import android.content.Context;
import android.view.View;

import app.core.AppConfig;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push2.PushUpdateTask;
import app.util.AppUtils;

/**
 * Saves the subscription being edited at the push server, once the user has agreed to push
 * alerts; the screen shows the progress and the outcome.
 */
public class SaveClickListener implements View.OnClickListener {
    public final PushSubscribeScreen screen;

    public SaveClickListener(PushSubscribeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        PushUtils.confirmUserAgreement(screen.getContext(), () -> {
            if (screen.cancellable != null) {
                screen.cancellable.cancel();
            }
            Context context = screen.getContext();
            HttpRequester request = new HttpRequester(context);
            screen.cancellable = request;
            // Settings shown inline on this screen are taken into the subscription before sending.
            if (!AppConfig.instance.getBoolean("PUSH_WEEKDAYS_ON_SUBSCREEN", true)) {
                screen.subscription.setWeekdays(AppUtils.getCheckedWeekdays(screen.weekdayCheckBoxes));
            }
            if (AppUtils.hasPushOptions(context, screen.subscription.getType())
                    && !AppConfig.instance.getBoolean("PUSH_MONITORFLAGS_ON_SUBSCREEN", false)) {
                AppUtils.saveMonitorFlags(context, screen.subscription, screen.typeCheckBoxes);
            }
            screen.saveButton.setEnabled(false);
            new PushUpdateTask(context, request).start4(screen.subscription, new PushDialogCallback(screen));
            AppUtils.trackAlarmType(screen.isNewSubscription ? 1 : 2, screen.subscription.getType());
        });
    }
}
