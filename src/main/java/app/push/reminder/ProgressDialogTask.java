/*
 * Creates the host screen's progress dialog when run and ties cancelling it to the host's current
 * request. The request is read at cancel time, so one started after this runs is still cancelled,
 * and nothing happens when there is none.
 */
package app.push.reminder;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.net.http.Cancellable;

public class ProgressDialogTask implements Runnable
{
    public final PushIntervalScreen host;

    public ProgressDialogTask(PushIntervalScreen host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        host.progressDialog = new ProgressDialog(host.getContext());
        host.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                Cancellable presenter = host.request;
                if(presenter != null)
                {
                    presenter.cancel();
                }
            }
        });
    }
}
