package app.startup.tasks;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import de.talnolor.common.R;

import h.b.a.e;
import h.b.a.f;

/**
 * Runs on the main thread. The accept button is the only shown path that completes the task.
 */
public class OptInDialogTask implements Runnable {

    public final OptInTask task;

    public OptInDialogTask(OptInTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        f activity = task.getActivity();

        if (activity != null) {
            e.a builder = new e.a(activity);
            builder.a.o = false;
            builder.l(R.string.haf_optin_title);
            e dialog = builder.a();

            View view = LayoutInflater.from(activity).inflate(de.talnolor.android.R.layout.haf_dialog_optin, null);
            view.findViewById(R.id.accept_button).setOnClickListener(new OptInAcceptListener(task, dialog));
            ((TextView) view.findViewById(R.id.dlg_message)).setMovementMethod(LinkMovementMethod.getInstance());
            AlertController alert = dialog.d;
            alert.h = view;
            alert.i = 0;
            alert.n = false;
            dialog.show();
        }
    }

}
