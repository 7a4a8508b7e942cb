/*
 * A Runnable that shows a yes/no confirmation for deleting a push channel. Only yes acts: it hands
 * host and target to ChannelDeleteListener, while no just closes the dialog.
 */
package app.push.center;

import de.talnolor.common.R;

import androidx.appcompat.app.AlertDialog;

public class ChannelDeleteDialog implements Runnable {

    public final PushChannelInfo host;
    public final PushEntry target;

    public ChannelDeleteDialog(PushChannelInfo host, PushEntry target) {
        this.host = host;
        this.target = target;
    }

    @Override
    public void run() {
        // It builds and shows the dialog directly, so run has to be called on the UI thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(host.context);
        String message = host.context.getString(R.string.haf_push_confirm_channel_delete);
        builder.setMessage(message);
        builder.setPositiveButton(de.talnolor.android.R.string.haf_yes, new ChannelDeleteListener(host, target));
        builder.setNegativeButton(de.talnolor.android.R.string.haf_no, null);
        builder.show();
    }
}
