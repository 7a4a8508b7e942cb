/*
 * Exposes native ticket functions to the JavaScript of a page; both fragments register it under
 * the name WebViewTicketing. The ticket calls build a Ticket from strings through createTicket and
 * insert it into TicketStorage. setTicket stores finished HTML content. fetchTicket stores a
 * loading ticket and hands it to the first matching fetcher on a background task, which broadcasts
 * TICKET_FETCH_RESULT when the fetcher calls back. The other methods read preferences, keep page
 * values in WebsiteStore, show dialogs on the main thread, and pass auth and data requests to the
 * helpers supplied by the owning fragment.
 */
package app.ticket.web;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.Navigator;
import app.push.subscription.TalnolorDateTime;
import app.ticketing.TicketService;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.proguard.Keep;
import de.talnolor.ticketing.Ticket;
import de.talnolor.ticketing.TicketFetcher;
import de.talnolor.ticketing.web.EosDataRequestHelper;
import de.talnolor.ticketing.web.TicketAuthenticationHelper;
import de.talnolor.ticketing.web.TicketStorage;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class TicketJsBridge {

    public final BaseFragment screen;
    public final Context context;
    public final Navigator navigator;
    public final EosDataRequestHelper dataRequestHelper;
    public final String shopContext;
    public final String reconstructionKey;
    /**
     * Each bridge creates its own WebsiteStore, backed by the storage profile named website_data.
     */
    public WebsiteStore websiteStore;
    public final Map<String, TicketAuthenticationHelper> authHelpers;

    public TicketJsBridge(Context context, Navigator navigator, BaseFragment screen, @Nullable String shopContext, @Nullable String reconstructionKey, Map<String, TicketAuthenticationHelper> authHelpers, @Nullable EosDataRequestHelper dataRequestHelper) {
        this.context = context;
        this.navigator = navigator;
        this.screen = screen;
        this.shopContext = shopContext;
        this.reconstructionKey = reconstructionKey;
        this.authHelpers = authHelpers;
        this.websiteStore = new WebsiteStore();
        this.dataRequestHelper = dataRequestHelper;
    }

    /**
     * Parses a date time string to epoch milliseconds, or returns 0 if it cannot be parsed.
     */
    public final long parseTime(String isoStr) {
        try {
            // Every Z is removed before parsing, which drops a trailing UTC marker. A null string,
            // or one the parser rejects, ends up in the catch and yields 0.
            return TalnolorDateTime.parseIso(isoStr.replace("Z", "")).getMillis();
        } catch (Exception ignored) {
        }

        return 0;
    }

    /**
     * All three times go through parseTime, so a missing or unreadable time is stored as 0 and
     * does not stop the ticket from being built.
     */
    public final Ticket createTicket(String id, String name, String info, String price, String purchasedAt, String validFrom, String validUntil) {
        long validFromDate = parseTime(validFrom);
        long validUntilDate = parseTime(validUntil);
        long purchasedAtDate = parseTime(purchasedAt);

        Ticket ticket = new Ticket();
        ticket.setId(id);
        ticket.setName(name);
        ticket.setInfo(info);
        ticket.setPrice(price);
        ticket.setPurchasedAt(purchasedAtDate);
        ticket.setValidFrom(validFromDate);
        ticket.setValidUntil(validUntilDate);

        return ticket;
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setTicket(String type, String object, String id, String name, String info, String price, String purchasedAt, String validFrom, String validUntil) {
        // HTML is accepted in any letter case, for example "html" or "Html"; any other type
        // returns without storing anything.
        if (!"HTML".equals(type.toUpperCase()))
            return;

        Ticket ticket = createTicket(id, name, info, price, purchasedAt, validFrom, validUntil);
        ticket.setTicketObject(object);
        ticket.setTicketObjectType(Ticket.TicketType.HTML);
        ticket.setStatus(Ticket.State.LOADED);

        // An IllegalArgumentException from insert is swallowed, so the page gets no sign that the
        // ticket was not stored.
        try {
            TicketStorage s = TicketStorage.getInstance();
            s.insert(ticket);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void fetchTicket(String loadURL, String errorURL, String id, String name, String info, String price, String purchasedAt, String validFrom, String validUntil) {
        Ticket ticket = createTicket(id, name, info, price, purchasedAt, validFrom, validUntil);
        ticket.setLoadURL(loadURL);
        ticket.setErrorURL(errorURL);
        // The ticket is stored as LOADING before a fetcher is chosen, so it is in storage even
        // when no fetcher matches or the fetch is still running.
        ticket.setStatus(Ticket.State.LOADING);
        try {
            TicketStorage s = TicketStorage.getInstance();
            s.insert(ticket);
        } catch (IllegalArgumentException ignored) {
        }
        final Context appContext = context;

        // Notifies listeners once the ticket has been fetched
        Function0<Unit> onTicketLoaded = () -> {
            // The intent carries only the action and no extras; it just signals that the fetcher
            // called back.
            Intent intent = new Intent();
            intent.setAction("TICKET_FETCH_RESULT");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return Unit.INSTANCE;
        };

        TicketFetcher fetcher = null;
        List<? extends TicketFetcher> fetchers = TicketFetcherRegistry.fetchers;
        // The first fetcher whose canFetch accepts the ticket is used. With no match the method
        // returns, and the ticket stays stored as LOADING.
        for (TicketFetcher candidate : fetchers) {
            if (candidate.canFetch(ticket)) {
                fetcher = candidate;
                break;
            }
        }
        if (fetcher == null) return;

        final TicketFetcher ticketFetcher = fetcher;

        // The fetch runs through AppUtils.doAsync, so this JavaScript call returns before the
        // ticket is loaded.
        AppUtils.doAsync(new TicketFetchTask(ticketFetcher, appContext, ticket, onTicketLoaded));
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showTicketList() {
        // When a web shop is available, the shop screen opens. Otherwise a push is tried, but only
        // when a TicketService connector can be created.
        if (AppUtils.isWebShopAvailable()) {
            AppUtils.openTicketShop(navigator, screen);
        } else {
            TicketService connector = AppUtils.createTicketingConnector(TicketService.class);
            if (connector != null) {
                navigator.canPush(screen, screen, navigator.getCurrentStack(), 9);
            }
        }
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getProperty(String key) {
        // Returns any stored preference string for the key, or null when the key is absent.
        return MainConfig.instance2.preferences.getString(key, null);
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void putValue(String key, String value) {
        // Writes go to the website_data profile that getValue reads, so a page can read back what
        // it put.
        websiteStore.store.putString(key, value);
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getValue(String key) {
        return websiteStore.store.getString(key);
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showDialog(String title, String msg, String button) {
        // JavaScript interface methods run off the main thread, so the dialog is built and shown
        // on the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton(button, null);
            builder.setCancelable(true);
            builder.show();
        });
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getShopContext() {
        return shopContext;
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getReconstructionKey() {
        return reconstructionKey;
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void requestAuthCode(String type, String sessionId, boolean isLongRunning) {
        TicketAuthenticationHelper authHelper = null;
        // Only the type "eos_shop" is looked up; any other type, or a missing helper, leaves the
        // call doing nothing.
        if ("eos_shop".equals(type)) {
            authHelper = authHelpers.get("eos_shop");
        }

        if (authHelper != null)
            authHelper.requestToken(sessionId, isLongRunning);
    }

    @Keep
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String requestData(String sessionId, String data) {
        // Without a data helper the page receives null.
        if (dataRequestHelper != null)
            return dataRequestHelper.processRequest(sessionId, data);
        return null;
    }
}
