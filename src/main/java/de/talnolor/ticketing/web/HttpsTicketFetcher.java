/*
 * Loads a ticket's HTML over HTTPS and shows it in a detail screen. fetch performs a blocking GET
 * on the calling thread and stores the body as the ticket's HTML text. It records the HTTP status
 * and the resulting state, then saves the ticket through TicketStorage and invokes the callback. A
 * failed fetch is still saved and still calls back.
 */
package de.talnolor.ticketing.web;

import android.app.Activity;
import android.content.Context;
import android.webkit.URLUtil;

import app.ticket.web.TicketDetailFragment;
import app.util.AppUtils;

import de.talnolor.main.TalnolorApp;
import de.talnolor.proguard.Keep;
import de.talnolor.ticketing.Ticket;
import de.talnolor.ticketing.TicketFetcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@Keep
public class HttpsTicketFetcher implements TicketFetcher {
    @Override
    public boolean canFetch(Ticket ticket) {
        // && binds tighter than ||, so an HTML ticket that is already loaded passes even without
        // an https load URL.
        return URLUtil.isHttpsUrl(ticket.getLoadURL()) || 
            ticket.getTicketObjectType() == Ticket.TicketType.HTML && ticket.getStatus() == Ticket.State.LOADED;
    }

    @Override
    public void fetch(Context context, Ticket ticket, Function0<Unit> callback) {
        if (!this.canFetch(ticket)) {
            return;
        }
        Ticket.State state = ticket.getStatus();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection)new URL(ticket.getLoadURL()).openConnection();
            // getResponseCode sends the request. If it throws, the catch marks the ticket FAILED
            // and the HTTP status is left unchanged.
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // Reads the body in 1 KB chunks until read returns -1.
                try (InputStream inputStream = con.getInputStream()) {
                    byte[] _buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(_buffer)) != -1) {
                        buffer.write(_buffer, 0, len);
                    }
                }

                ticket.setTicketObject(AppUtils.decodeUtf8WithoutBom(buffer.toByteArray()));
                ticket.setTicketObjectType(Ticket.TicketType.HTML);
                state = Ticket.State.LOADED;
            }
            else {
                state = Ticket.State.FAILED;
            }
            // Reached for every response that has a code, including non-200 ones, which are marked
            // FAILED.
            ticket.setHttpStatus(responseCode);
        }
        catch (Exception e) {
            state = Ticket.State.FAILED;
        }
        finally {
            // Runs in finally, so the new state is set and the connection released even when
            // reading fails.
            ticket.setStatus(state);
            if (con != null) {
                con.disconnect();
            }
        }
        // update only replaces a stored ticket with the same id; a ticket that isn't stored is not
        // added.
        TicketStorage.getInstance().update(ticket);
        callback.invoke();
    }

    @Override
    public void showTicket(Activity activity, Ticket ticket) {
        // Navigates only when the activity is a TalnolorApp; for any other activity nothing is
        // shown.
        if(activity instanceof TalnolorApp) {
            TalnolorApp app = (TalnolorApp)activity;
            app.navigateTo(new TicketDetailFragment(app.currentScreen, ticket), null, 7);
        }
    }
}
