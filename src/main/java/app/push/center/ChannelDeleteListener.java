/*
 * Handles the confirm button of a channel-delete dialog. It asks PushUtils.deleteChannel to delete
 * the channel for the current user. On success it removes the matching subscription, strips the
 * channel id from every subscription held in PushStorage, and drops the entry from the adapter's
 * list before redrawing it. A toast reports the outcome in every case, including when an exception
 * is caught.
 */
package app.push.center;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.net.http.PushUtils;
import app.push.list.PushChannelAdapter;
import app.push.subscription.PushSubscription;
import app.push3.PushStorage;

import de.talnolor.common.R;
import de.talnolor.notification.registration.PushRegistrationHandler;

import java.util.List;

public class ChannelDeleteListener implements DialogInterface.OnClickListener {
    public final PushChannelInfo info;

    public final PushEntry channel;

    public ChannelDeleteListener(PushChannelInfo info, PushEntry channel) {
        this.info = info;
        this.channel = channel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before any work, so it closes even when the deletion below
        // throws.
        dialog.dismiss();
        // The field named channelId holds the list adapter; its context is used for every storage
        // and network call below.
        PushChannelAdapter adapter = this.info.channelId;
        PushEntry channel = this.channel;
        try {
            Context context = adapter.context;
            PushRegistrationHandler.getInstance();
            boolean deleted = PushUtils.deleteChannel(context, PushUtils.getDmUserId(context), channel.message);
            if (deleted) {
                List<PushSubscription> subscriptions = PushUtils.getSubscriptions(context);
                for (PushSubscription subscription : subscriptions) {
                    // channel.message serves as the channel's id here and in the loop below; break
                    // removes at most one matching subscription.
                    if (subscription.getId().equals(channel.message)) {
                        PushUtils.removeSubscription(context, subscription);
                        break;
                    }
                }
                // Remove the deleted channel from every stored abo
                for (String aboId : PushStorage.getIds(context)) {
                    PushSubscription abo = PushStorage.load(context, aboId);
                    if (abo != null) {
                        List<String> channelIds = abo.getAttributes();
                        // List.remove(Object) drops only the first equal entry; a stored
                        // subscription that lacks the id is saved back unchanged.
                        channelIds.remove(channel.message);
                        abo.setAttributes(channelIds);
                        PushStorage.save(context, abo.getId(), abo);
                    }
                }
                // The adapter list is changed only after storage is updated, and
                // notifyDataSetChanged is needed so the visible list drops the row.
                adapter.channels.remove(channel);
                adapter.notifyDataSetChanged();
            }
            // A false result from deleteChannel skips all local cleanup and only shows the error
            // text.
            Toast.makeText(context,
                    deleted ? R.string.haf_push_channel_delete_successful : R.string.haf_error_push_channel_delete,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception from the steps above lands here and shows the same error text as a
            // failed deletion.
            Toast.makeText(adapter.context, R.string.haf_error_push_channel_delete, Toast.LENGTH_SHORT).show();
        }
    }
}
