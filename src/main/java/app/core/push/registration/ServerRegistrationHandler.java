package app.core.push.registration;

import android.content.Context;
import android.text.TextUtils;

import app.net.http.PushUtils;
import app.push.subscription.PushChannel;

import de.talnolor.notification.registration.PushRegistrationHandler;

import java.util.UUID;

/**
 * Registration with the journey planner's subscription service: the device gets a user id of its
 * own, and its messaging token becomes that user's push channel on the server.
 */
public class ServerRegistrationHandler extends PushRegistrationHandler {

    @Override
    public String getAppId(Context context) {
        return context.getPackageName();
    }

    @Override
    public boolean registerOnServer(Context context, String appId, String regId, boolean registering) {
        try {
            String userId = getDeviceUuid(context);
            if (TextUtils.isEmpty(userId)) {
                userId = UUID.randomUUID().toString();
                PushUtils.setDmUserId(context, userId);
            }
            PushChannel channel = PushUtils.createChannel(context, userId, regId, true);
            if (channel == null) {
                return false;
            }
            PushUtils.saveChannelJson(userId, channel);
            PushUtils.saveChannel(context, channel);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
