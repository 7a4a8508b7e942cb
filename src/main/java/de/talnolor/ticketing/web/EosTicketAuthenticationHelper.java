/*
 * Obtains an EOS access token for an auth code on behalf of the ticket web screen. requestToken
 * does one of three things: it asks the connector for the token, passing this helper as the
 * callback; it opens the login screen and parks the code in static fields; or it reports an error
 * code to the screen through sendAuthCode. A parked code is retried once, on resume or after a
 * login event. A logout is reported as "no_user".
 */
package de.talnolor.ticketing.web;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import app.ticketing.TicketingSystem;
import app.ticket.TokenCallback;
import app.ticket.web.TicketWebFragment;
import app.util.AppUtils;

import de.talnolor.ticketing.EosLoginEventListener;
import de.talnolor.ticketing.TicketEosConnector;

import kotlin.Lazy;

public final class EosTicketAuthenticationHelper extends TicketAuthenticationHelper implements EosLoginEventListener, TokenCallback {
    public final Lazy<TicketEosConnector> connectorLazy;

    public static String pendingRequest;
    public static boolean pendingLogin = false;

    /**
     * Reset to false by each requestToken. While it is true, reportError sends nothing but still
     * clears pendingRequest.
     */
    public boolean errorSuppressed;

    public EosTicketAuthenticationHelper(@NonNull Activity context, @NonNull TicketWebFragment screen) {
        super(context, screen);

        connectorLazy = AppUtils.lazyValue(AuthConnectorProvider.INSTANCE);
    }

    /**
     * Clears the flag first, then retries with showLoginScreen false, so a user who is still
     * logged out gets "no_user" rather than another login screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void checkLoginTrigger() {
        if (pendingLogin) {
            pendingLogin = false;

            TicketEosConnector connector = getConnector();
            if (connector != null && connector.isUserLoggedIn(activity)) {
                requestToken(pendingRequest, false);
            } else {
                reportError("no_user", null);
            }
        }
    }

    @Override
    public void register() {
        super.register();

        TicketEosConnector connector = getConnector();
        if (connector != null) {
            connector.addLoginEventListener(this);
        }
    }

    @Override
    public void unregister() {
        super.unregister();

        TicketEosConnector connector = getConnector();
        if (connector != null) {
            connector.removeLoginEventListener(this);
        }
    }

    @Override
    public void onUserLoggedIn() {
        checkLoginTrigger();
    }

    @Override
    public void onUserLoggedOut() {
        // user logged out is handled the same as no user
        reportError("no_user", null);
    }

    @Override
    public void requestToken(String authCode, boolean showLoginScreen) {
        // The auth code is stored before the system check so that any later error can echo it back
        // to the screen. When the system isn't EOS, the method returns without any reply.
        errorSuppressed = false;
        pendingRequest = authCode;
        if (!AppUtils.isTicketingSystem(TicketingSystem.EOS)) {
            return;
        }

        TicketEosConnector connector = getConnector();
        // Checks run in order: no connector gives "no_shop", a null code gives "error", a
        // logged-in user gets the token request, and otherwise the login screen opens or "no_user"
        // is reported.
        if (connector == null) {
            reportError("no_shop", null);
        } else if (authCode == null) {
            reportError("error", null);
        } else if (connector.isUserLoggedIn(activity)) {
            connector = getConnector();
            if (connector != null) {
                connector.requestAccessToken(activity, authCode, this);
            }
        } else if (showLoginScreen) {
            // Set before the login screen opens, so that a later resume or login event retries the
            // parked code.
            pendingLogin = true;

            connector = getConnector();
            if (connector != null) {
                connector.showLoginScreen(activity, true);
            }

        } else {
            reportError("no_user", null);
        }
    }

    public final void reportError(String message, String session) {
        if (!errorSuppressed) {
            // The request is copied into a local variable because pendingRequest is cleared before
            // the posted lambda runs on the main thread.
            String request = pendingRequest;
            app.common.AppUtils.runOnMainThread(() -> screen.sendAuthCode(null, "eos_shop", message, request));
        }
        pendingRequest = null;
    }

    public final TicketEosConnector getConnector() {
        return connectorLazy.getValue();
    }

}
