package de.talnolor.ticketing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.ticket.CustomerDataCallback;
import app.ticket.CustomerStorageDeleteCallback;
import app.ticket.CustomerStorageReadCallback;
import app.ticket.CustomerStorageWriteCallback;
import app.ticket.TokenCallback;
import app.tracking.TrackingProvider;
import app.util.TicketProductReceiver;

import de.talnolor.data.TariffProductData;

/**
 * The connector of the EOS ticket shop (TICKETING_SYSTEM EOS), loaded by name: its set-up, login,
 * customer storage and ticket screens.
 */
public interface TicketEosConnector {
    void initialize(Context context, String backendKey, String clientName, String apiKey, boolean stationFinderEnabled);

    boolean hasFeatureBackendSelectableByUser(Context context);

    boolean isBackendSelectionRequired(Activity activity);

    /**
     * Shows the dialog to pick the shop's backend; the listener is told when it closes.
     *
     * @return whether the dialog is shown
     */
    boolean showBackendSelectionDialog(Activity activity, boolean cancelable, DialogInterface.OnDismissListener listener);

    void addLoginEventListener(EosLoginEventListener listener);

    void removeLoginEventListener(EosLoginEventListener listener);

    boolean isUserLoggedIn(Activity activity);

    void showLoginScreen(Activity activity, boolean closeAfterLogin);

    void requestAccessToken(Activity activity, String authCode, TokenCallback callback);

    void getCustomerData(Activity activity, CustomerDataCallback callback);

    void getFromCustomerStorage(Activity activity, String name, String key, CustomerStorageReadCallback callback);

    void saveIntoCustomerStorage(Activity activity, String name, String key, String value, CustomerStorageWriteCallback callback);

    void deleteFromCustomerStorage(Activity activity, String name, String key, CustomerStorageDeleteCallback callback);

    boolean isTicketAvailable(Context context, TariffProductData product);

    void showSettingsScreen(Activity activity, boolean addToBackStack);

    void showTicketListScreen(Activity activity, boolean addToBackStack);

    void showTicketsScreen(Activity activity, int screen);

    /** Opens the shop's screen to buy the given tariff product. */
    void showProduct(Activity activity, TariffProductData product);

    /** The receiver is given the tickets of external products the shop sells. */
    void addExternalProductReceiver(TicketProductReceiver receiver);

    /** The shop reports its events and screens to the given tracking. */
    void initTracking(Context context, TrackingProvider trackingProvider, String backendKey);
}
