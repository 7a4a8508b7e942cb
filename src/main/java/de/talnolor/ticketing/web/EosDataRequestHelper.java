/*
 * Turns JSON requests from the ticket web screen into EOS connector calls for customer storage
 * (get, set, delete) and customer data (get). Each reply goes back through screen.sendResultData,
 * keyed by an MD5 hash of provider plus request. processRequest checks the request and may open
 * the login screen, parking the request in static fields. checkLoginTrigger then replays the
 * parked request once, either on resume or on a login event. register and unregister attach the
 * helper to the screen lifecycle and to the connector's login events, so they must be called in
 * pairs.
 */
package de.talnolor.ticketing.web;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import app.core.utils.EncryptionUtils;
import app.ticket.CustomerDataCallback;
import app.ticket.CustomerStorageDeleteCallback;
import app.ticket.CustomerStorageReadCallback;
import app.ticket.CustomerStorageWriteCallback;
import app.ticket.web.TicketWebFragment;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import de.talnolor.ticketing.EosLoginEventListener;
import de.talnolor.ticketing.TicketEosConnector;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.Lazy;

public final class EosDataRequestHelper extends TicketLifecycleObserver implements EosLoginEventListener {
    /**
     * Built from DataConnectorProvider, so its value is null when the ticketing system isn't EOS;
     * every use below checks for null.
     */
    public final Lazy<TicketEosConnector> connectorLazy;

    /**
     * The pending fields are static, so every instance shares them; they hold at most one parked
     * request, and a later parked request overwrites an earlier one.
     */
    public static String pendingRequest;
    public static String pendingProvider;
    public static boolean pendingLogin = false;

    public EosDataRequestHelper(@NonNull Activity context, @NonNull TicketWebFragment screen) {
        super(context, screen);

        connectorLazy = AppUtils.lazyValue(DataConnectorProvider.INSTANCE);
    }

    @Override
    public void register() {
        super.register();

        // Listens for login events so that a request parked behind the login screen is replayed as
        // soon as the user logs in.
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
        // A login may arrive while the screen is still in front, so the parked request is replayed
        // here as well as on resume.
        checkLoginTrigger();
    }

    @Override
    public void onUserLoggedOut() {
        // no-op
    }

    /**
     * The same provider and request always give the same hash, so the web side can match a late
     * reply to its request. For example, "p" and "{}" hash the string "p{}"; a null provider is
     * concatenated as "null".
     */
    public final String createHash(String provider, String request) {
        return EncryptionUtils.md5(provider + request);
    }

    public String processRequest(String provider, String request) {
        ProviderJsonData providerInfo = new Gson().fromJson(request, (Type) ProviderJsonData.class);
        // Primitives.wrap returns a non-primitive class unchanged, so this is only a checked cast
        // to ProviderJsonData.
        providerInfo = Primitives.wrap(ProviderJsonData.class).cast(providerInfo);

        TicketEosConnector connector = AppUtils.createTicketingConnector(TicketEosConnector.class);
        String hash = createHash(provider, request);
        // A storage request needs both a name and a key, and a set also needs a value; otherwise
        // "error_query" is sent at once and the connector is never called. For example,
        // {"request":"set","name":"n","key":"k"} with no value gives "error_query".
        if ("eos_shop_customer_storage".equals(provider)
                && (providerInfo.getKey() == null ||
                    (("set".equals(providerInfo.getRequest()) &&
                    providerInfo.getValue() == null) || providerInfo.getName() == null))) {
            screen.sendResultData(hash, provider, "error_query", null);
            return hash;
        }

        // If a login is required and no user is logged in, the hash is returned now and the real
        // answer arrives later under the same hash, sent from checkLoginTrigger.
        if (providerInfo.getShowLoginScreen() && !connector.isUserLoggedIn(activity)) {
            // The flag is set before the login screen opens so that a login event arriving
            // immediately finds the request already parked.
            pendingLogin = true;

            TicketEosConnector temp = getConnector();
            if (temp != null) {
                temp.showLoginScreen(activity, true);
            }

            pendingProvider = provider;
            pendingRequest = request;
            return hash;
        }

        // A null provider is switched on as "", which falls to the default and replies
        // "no_provider".
        switch (provider != null ? provider : "") {
            case "eos_shop_customer_storage": {
                // Only "get", "set" and "delete" are matched; any other request value sends no
                // reply.
                if ("get".equals(providerInfo.getRequest())) {
                    connector.getFromCustomerStorage(activity, providerInfo.getName(), providerInfo.getKey(), new CustomerStorageReadCallback() {
                        @Override
                        public void onSuccess(@Nullable final String key, @Nullable final String accessibleValue) {
                            // A null stored value is sent as an empty string, and success carries
                            // no error code.
                            screen.sendResultData(hash, provider, (accessibleValue == null ? "" : accessibleValue), null);
                        }

                        @Override
                        public void onError(@Nullable final String errorCode) {
                            // A missing error code is reported as the generic "error".
                            screen.sendResultData(hash, provider, errorCode == null ? "error" : errorCode, null);
                        }

                        @Override
                        public void onSessionExpired(@NonNull String errorCode, @Nullable String accessToken) {
                            // An expired session is handed to the screen instead of producing a
                            // result for this hash.
                            screen.onSessionExpired(accessToken);
                        }
                    });
                } else if ("set".equals(providerInfo.getRequest())) {
                    connector.saveIntoCustomerStorage(activity, providerInfo.getName(), providerInfo.getKey(), providerInfo.getValue(), new CustomerStorageWriteCallback() {
                        @Override
                        public void onSuccess() {
                            // A successful write replies with an empty string.
                            screen.sendResultData(hash, provider, "", null);
                        }

                        @Override
                        public void onError(@Nullable final String errorCode) {
                            screen.sendResultData(hash, provider, errorCode == null ? "error" : errorCode, null);
                        }

                        @Override
                        public void onSessionExpired(@NonNull final String errorCode, @Nullable String accessToken) {
                            screen.onSessionExpired(accessToken);
                        }
                    });
                } else if ("delete".equals(providerInfo.getRequest())) {
                    connector.deleteFromCustomerStorage(activity, providerInfo.getName(), providerInfo.getKey(), new CustomerStorageDeleteCallback() {
                        @Override
                        public void onSuccess() {
                            screen.sendResultData(hash, provider, "", null);
                        }

                        @Override
                        public void onError(@Nullable final String errorCode) {
                            screen.sendResultData(hash, provider, errorCode == null ? "error" : errorCode, null);
                        }

                        @Override
                        public void onSessionExpired(@NonNull final String errorCode, @Nullable String accessToken) {
                            screen.onSessionExpired(accessToken);
                        }
                    });
                }
                break;
            }
            case "eos_shop_customer_data":
                if ("get".equals(providerInfo.getRequest())) {
                    // Customer data supports only "get"; any other request kind replies
                    // "error_query".
                    connector.getCustomerData(activity, new CustomerDataCallback() {
                        @Override
                        public void onSuccess(@Nullable final List<String> customerDataList) {
                            // The list is sent as a JSON-style array of strings built by
                            // formatArray.
                            screen.sendResultData(hash, provider, customerDataList == null ? "" : formatArray(customerDataList), null);
                        }

                        @Override
                        public void onError(@Nullable String errorCode) {
                            screen.sendResultData(hash, provider, errorCode == null ? "error" : errorCode, null);
                        }

                        @Override
                        public void onSessionExpired(@NonNull final String errorCode, @Nullable String accessToken) {
                            screen.onSessionExpired(accessToken);
                        }
                    });
                } else {
                    screen.sendResultData(hash, provider, "error_query", null);
                }
                break;
            default:
                screen.sendResultData(hash, provider, "no_provider", null);
        }
        // The hash is returned before any callback has answered; the callbacks deliver their
        // results under this same hash.
        return hash;
    }

    @NonNull
    private String formatArray(@Nullable List<String> dataArray) {
        // Backslashes are escaped before quotes so that the quote escapes are not doubled. Items
        // are joined with ", " and wrapped in [" "]. For example, a and b"c give ["a", "b\"c"]. An
        // empty list gives [""], and a null item becomes "null".
        if (dataArray == null) {
            return "";
        }
        String format = "[\"%s\"]";
        StringBuilder result = new StringBuilder();
        int last = dataArray.size() - 1;
        for (int i = 0; i <= last; i++) {
            result.append(String.valueOf(dataArray.get(i)).replace("\\", "\\\\").replace("\"", "\\\""));
            if (i != last) {
                result.append("\", \"");
            }
        }
        return String.format(format, result);
    }

    /**
     * Runs on ON_RESUME and after a login event. It clears the static state before replaying, so
     * each parked request is handled at most once. If the user is still not logged in, it replies
     * "no_user" under the request's hash rather than showing the login screen again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void checkLoginTrigger() {
        if (pendingLogin && pendingProvider != null && pendingRequest != null) {
            pendingLogin = false;
            String provider = pendingProvider;
            String request = pendingRequest;
            pendingProvider = null;
            pendingRequest = null;

            TicketEosConnector connector = getConnector();
            if (connector != null && connector.isUserLoggedIn(activity)) {
                processRequest(provider, request);
            } else {
                String hash = createHash(provider, request);
                screen.sendResultData(hash, provider, "no_user", null);
            }
        }
    }

    /**
     * Returns null when the ticketing system isn't EOS.
     */
    public final TicketEosConnector getConnector() {
        return connectorLazy.getValue();
    }
}
