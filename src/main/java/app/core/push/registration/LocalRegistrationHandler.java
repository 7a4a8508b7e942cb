package app.core.push.registration;

import android.content.Context;
import android.text.TextUtils;

import app.net.http.HttpRequester;
import app.net.http.PushUtils;

import de.talnolor.notification.registration.PushRegistrationHandler;

import org.json.JSONObject;

/**
 * Registration with the plain push server: the device's messaging token is saved there under the
 * app's id, and the server's user id for this device is kept.
 */
public class LocalRegistrationHandler extends PushRegistrationHandler {

    @Override
    public String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * Sends "users/save" with the user id known so far (empty at first), the app id and the
     * token; the answer's "userId" becomes the device's user id.
     */
    @Override
    public boolean registerOnServer(Context context, String appId, String regId, boolean registering) {
        try {
            JSONObject user = new JSONObject();
            String userId = getDeviceUuid(context);
            user.put("userId", userId != null ? userId : "");
            user.put("appId", appId);
            user.put("registrationId", regId);
            user.put("platform", "ANDROID");
            JSONObject request = new JSONObject().put("user", user);

            String url = PushUtils.pushUrl("users/save").build() + "?" + request;
            JSONObject result = PushUtils.requestJson(new HttpRequester(context), url);
            String newUserId = result.optString("userId", null);
            if (TextUtils.isEmpty(newUserId)) {
                return false;
            }
            PushUtils.setDmUserId(context, newUserId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
