/*
 * When the progress dialog is cancelled, the listener cancels its export task with interruption
 * and then aborts the task's network session, if one has been created.
 */
package app.request.task;

import android.content.DialogInterface;

import app.net.http.Cancellable;

public final class CancelListener implements DialogInterface.OnCancelListener
{
    public final ExportTask task;

    public CancelListener(ExportTask task)
    {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        ExportTask exportTask = this.task;
        exportTask.cancel(true);
        Cancellable cancellable = exportTask.session;
        if (cancellable != null) {
            cancellable.cancel();
        }
    }
}
