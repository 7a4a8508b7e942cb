package app.startup.tasks;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;


import de.talnolor.common.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Runs on the main thread. The accept button is the only shown path that completes the task;
 * without an activity it completes at once.
 */
public class OptInDialogTask implements Runnable {

    public final OptInTask task;

    public OptInDialogTask(OptInTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AppCompatActivity activity = task.getActivity();

        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle(R.string.haf_optin_title);
            AlertDialog dialog = builder.create();

            View view = LayoutInflater.from(activity).inflate(de.talnolor.android.R.layout.haf_dialog_optin, null);
            view.findViewById(R.id.accept_button).setOnClickListener(new OptInAcceptListener(task, dialog));
            ((TextView) view.findViewById(R.id.dlg_message)).setMovementMethod(LinkMovementMethod.getInstance());
            dialog.setView(view);
            dialog.show();
        } else {
            // Without an activity there is nothing to ask in; the next start asks again.
            task.complete();
        }
    }

}
