/*
 * Handles the confirm button of a NavigateOptionsDialog: it reads whichever of the push and
 * reminder check boxes the dialog offers, stores each choice in the owner's preferences, and
 * applies them through the owner's listener, which it treats as a ReminderAction.
 */
package app.datetime;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Toast;

import app.connection.overview.ReminderAction;
import app.connection.overview.ReminderRunnable;
import app.net.http.PushUtils;

import de.talnolor.common.R;

public class NavigateOptionsClickListener implements DialogInterface.OnClickListener {

    public final boolean reminderOption;
    public final NavigateOptionsDialog owner;
    public final boolean pushOption;

    public NavigateOptionsClickListener(NavigateOptionsDialog navigateOptionsDialog, boolean pushOption, boolean reminderOption) {
        this.owner = navigateOptionsDialog;
        this.pushOption = pushOption;
        this.reminderOption = reminderOption;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean pushChecked = false;
        boolean reminderChecked = false;

        // A box is read and stored only if its option is offered and the box exists; otherwise its
        // choice stays false. Choices are saved as the strings "true" or "false".
        if (this.owner.pushCheckBox != null && this.pushOption) {
            pushChecked = this.owner.pushCheckBox.isChecked();
            owner.preferences.putString("NavigateOptionPush", "" + pushChecked);
        }

        if (this.owner.reminderCheckBox != null && this.reminderOption) {
            reminderChecked = this.owner.reminderCheckBox.isChecked();
            owner.preferences.putString("NavigateOptionReminder", "" + reminderChecked);
        }

        if (this.owner.listener != null) {
            ReminderAction ao = ((ReminderAction) this.owner.listener);
            boolean rE = ao.owner.screen.isReminderExpired(ao.owner.screen.connection);
            // When the reminder has expired, a toast is shown and the flags are still applied
            // below without the push agreement step.
            if ((pushChecked || reminderChecked) && rE) {
                Toast.makeText(ao.owner.screen.getContext(), ao.owner.screen.getString(R.string.haf_navigation_reminder_expiration_message), Toast.LENGTH_SHORT).show();
            }
            // Push on a reminder that has not expired first goes through the user's push
            // agreement, with both flags handed to ReminderRunnable for that step.
            if (pushChecked && !rE) {
                PushUtils.confirmUserAgreement(ao.owner.screen.getContext(), new ReminderRunnable(ao, pushChecked, reminderChecked));
            } else {
                ao.applyReminder(pushChecked, reminderChecked);
            }
        }
    }
}
