package app.core.push.registration;

import android.content.Context;

import app.net.http.PushUtils;
import app.push.subscription.PushChannel;

/**
 * Registration with the subscription service where the user manages push channels: a channel the
 * user already has is kept and sent to the server again; without one a channel is made as for the
 * plain service registration.
 */
public class CloudRegistrationHandler extends ServerRegistrationHandler {

    @Override
    public boolean registerOnServer(Context context, String appId, String regId, boolean registering) {
        String userId = getDeviceUuid(context);
        PushChannel channel = userId != null ? PushUtils.loadChannel(userId) : null;
        if (channel == null) {
            return super.registerOnServer(context, appId, regId, registering);
        }
        try {
            PushChannel updated = PushUtils.updateChannel(context, userId, channel, true);
            PushUtils.saveChannelJson(userId, updated != null ? updated : channel);
            PushUtils.saveChannel(context, updated != null ? updated : channel);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
