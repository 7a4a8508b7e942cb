/*
 * Pairs a Context with the channel adapter that ChannelDeleteListener reads its context and
 * channel list from.
 */
package app.push.center;

import android.content.Context;

import app.push.list.PushChannelAdapter;

public class PushChannelInfo {
    public final Context context;

    public final PushChannelAdapter channelId;

    public PushChannelInfo(Context context, PushChannelAdapter channelId) {
        this.context = context;
        this.channelId = channelId;
    }
}
