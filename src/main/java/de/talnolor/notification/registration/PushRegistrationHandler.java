package de.talnolor.notification.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.core.overlay.OverlayHelper;
import app.core.push.registration.CloudRegistrationHandler;
import app.core.push.registration.LocalRegistrationHandler;
import app.core.push.registration.ServerRegistrationHandler;
import app.net.http.PushUtils;

import de.talnolor.app.MainConfig;

/**
 * Handle push registration (local, server, cloud).
 */
public abstract class PushRegistrationHandler {

    /**
     * Instance
     */
    public static PushRegistrationHandler instance;

    /**
     * Get instance of registration handler.
     *
     * @return local, server or cloud handler
     */
    public static PushRegistrationHandler getInstance() {
        // The handler is created once and cached. The HCI and channel management settings are read
        // only on the first call, so later changes do not switch the handler.
        if (instance == null) {
            if (MainConfig.instance2.isPushHciEnabled()) {
                if (MainConfig.instance2.isPushChannelManagementEnabled()) {
                    // HCI with channel management gives the cloud handler, HCI alone gives the
                    // server handler, and no HCI gives the local handler.
                    instance = new CloudRegistrationHandler();
                } else {
                    instance = new ServerRegistrationHandler();
                }
            } else {
                instance = new LocalRegistrationHandler();
            }
        }
        return instance;
    }

    /**
     * Get application id for push registration on server
     *
     * @param context {@link Context}
     * @return application id
     */
    public abstract String getAppId(Context context);

    /**
     * Reset push registration by clearing the device user id
     *
     * @param context {@link Context}
     */
    public final void resetRegistration(Context context) {
        // Only the user id is cleared. The registration id and the registered flag stay as they
        // are.
        PushUtils.setDmUserId(context, null);
    }

    /**
     * Gets the current registration id for application on GCM service.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration id, or empty string if the registration is not complete.
     */
    public final String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.google.android.c2dm", Context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null.
        return prefs.getString("dm_registration", "");
    }

    /**
     * Gets the current registration id for application on GCM service, if there is one.
     * <p>
     * If there is no registration id set, an exception is thrown.
     *
     * @return registration id
     * @throws Exception if there is no registration id set.
     */
    public final String getRegistrationIdOrThrow(Context context) throws Exception {
        final SharedPreferences prefs = context.getSharedPreferences(
                "com.google.android.c2dm", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("dm_registration", "");
        // An empty stored id is treated the same as a missing one.
        if (TextUtils.isEmpty(registrationId)) {
            throw new Exception("No Registration ID set");
        }
        return registrationId;
    }

    /*
     * Get device specific UUID which identifies this app on the server (hci)
     */
    public final String getDeviceUuid(Context context) {
        return PushUtils.getDmUserId(context);
    }

    /**
     * Returns true for devices registered on the server
     *
     * @param context {@link Context}
     * @return Boolean flag that indicates if the application has been registered on the server.
     */
    public final boolean isRegisteredOnServer(Context context) {

        final SharedPreferences prefs = context.getSharedPreferences(
                "com.google.android.c2dm", Context.MODE_PRIVATE);

        return prefs.getBoolean("registered_on_server", false);
    }

    /**
     * Register this account/device pair with the server and set registered flag on success.
     *
     * @param context {@link Context}
     */
    public final synchronized void updateServerRegistration(Context context, boolean silent) {

        // Synchronized so concurrent registrations on this instance run one at a time. Without a
        // registration id the exception is swallowed and the registered flag keeps its previous
        // value.
        try {
            String registrationId = getRegistrationIdOrThrow(context);

            String appId = getAppId(context);
            if (registerOnServer(context, appId, registrationId, silent)) {
                PushUtils.setRegisteredOnServer(context, true);
            } else {
                PushUtils.setRegisteredOnServer(context, false);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Register on server
     *
     * @param context     {@link Context}
     * @param appId       Application ID or null (may be from getAppId or override)
     * @param regId       Registration ID from GCM
     * @param registering must be true on initial registration and false on reregistration
     * @return boolean success
     */
    public abstract boolean registerOnServer(Context context, String appId, String regId, boolean registering);

    /**
     * Store registration ID
     *
     * @param context {@link Context}
     * @param regId   Registration id
     */
    public final void setRegistrationId(Context context, String regId) {

        // The flag is cleared first so a new token counts as unregistered until server
        // registration succeeds. With push disabled it stays false.
        PushUtils.setRegisteredOnServer(context, false);

        final SharedPreferences prefs = context.getSharedPreferences(
                "com.google.android.c2dm", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but the in-memory preferences change at once. So
        // updateServerRegistration below already reads the new id.
        prefs.edit().putString("dm_registration", regId).apply();
        if (MainConfig.instance2.isPushEnabled()) {
            updateServerRegistration(context, false);
        }
        // The Firebase helper gets the token whether or not push is enabled.
        OverlayHelper.firebaseHelper.onNewFirebaseToken(context, regId);
    }
}
