/*
 * Relays the stages of a host operation to its progress dialog, switching each event to the main
 * thread. onStart shows the dialog with the loading layout, and onError dismisses it and shows the
 * message. onSuccess dismisses it, shows the snackbar chosen by host.isNew and hands the host to
 * its result callback. The dialog must already exist, as ProgressDialogTask creates it, before any
 * event arrives.
 */
package app.push.reminder;

import app.push2.ProgressListener;
import app.util.AppUtils;

import de.talnolor.android.R;

public class ReminderLoadCallback implements ProgressListener
{
    public final PushIntervalScreen host;

    public ReminderLoadCallback(PushIntervalScreen host)
    {
        this.host = host;
    }

    @Override
    public void onError(final CharSequence message)
    {
        app.common.AppUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                host.progressDialog.dismiss();
                PushIntervalScreen.showError(host, message);
            }
        });
    }

    @Override
    public void onSuccess()
    {
        app.common.AppUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                host.progressDialog.dismiss();

                AppUtils.showSnackbar(host.requireActivity().findViewById(R.id.content_frame), host.isNew);

                host.callback.onResult(host);
            }
        });
    }

    @Override
    public void onStart()
    {
        app.common.AppUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                host.progressDialog.show();
                host.progressDialog.setContentView(R.layout.haf_load_view);
            }
        });
    }
}
