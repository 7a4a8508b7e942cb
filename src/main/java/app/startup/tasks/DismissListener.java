/*
 * On dialog dismissal, completes the host HistorySyncTask and then cancels its syncListener, so
 * closing the dialog ends that task.
 */
package app.startup.tasks;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener
{

    public final HistorySyncTask host;

    public DismissListener(HistorySyncTask host)
    {
        this.host = host;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        host.complete();
        host.syncListener.cancel();
    }

}
