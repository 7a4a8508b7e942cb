/*
 * Builds, without showing, an AlertDialog with push and reminder check boxes whose initial states
 * come from the ConnectionDetails profile; the caller shows dialog. OK hands the dialog and both
 * support flags to NavigateOptionsClickListener, while Cancel has no handler of its own.
 */
package app.datetime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.storage.Storage;
import app.util.AppUtils;

import de.talnolor.android.R;

public class NavigateOptionsDialog {

    public interface NavigateOptionsListener {
    }

    public final Context context;
    public final Activity activity;
    public final NavigateOptionsListener listener;
    public AlertDialog dialog;
    public Storage preferences;

    public CheckBox pushCheckBox;
    public CheckBox reminderCheckBox;

    public NavigateOptionsDialog(Activity activity, Context context, int title, boolean supportPush, boolean supportReminder, NavigateOptionsListener listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;
        preferences = AppUtils.getProfileByName("ConnectionDetails");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context)
                .setTitle(title);

        ViewGroup content = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.haf_dialog_navigate_options, null);
        pushCheckBox = content.findViewById(de.talnolor.common.R.id.check_push);
        reminderCheckBox = content.findViewById(de.talnolor.common.R.id.check_reminder);
        // An unsupported option is hidden but still gets its stored checked state.
        if (pushCheckBox != null) {
            if (!supportPush) {
                pushCheckBox.setVisibility(View.GONE);
            }
            pushCheckBox.setChecked(getBooleanPreference("NavigateOptionPush"));
        }
        if (reminderCheckBox != null) {
            if (!supportReminder) {
                reminderCheckBox.setVisibility(View.GONE);
            }
            reminderCheckBox.setChecked(getBooleanPreference("NavigateOptionReminder"));
        }
        builder.setView(content).setPositiveButton(R.string.haf_ok, new NavigateOptionsClickListener(this, supportPush, supportReminder)).setNegativeButton(de.talnolor.common.R.string.haf_cancel, null);
        dialog = builder.create();
    }

    public final boolean getBooleanPreference(String name) {
        // A missing key counts as true; a stored string is parsed with Boolean.parseBoolean, so
        // only "true" in any letter case gives true, e.g. "yes" gives false.
        return preferences.contains(name)? Boolean.parseBoolean(preferences.getString(name)) : true;
    }

}
