/*
 * Takes tickets through the single shared instance: each is marked as loading, stored, and then
 * loaded by the first registered fetcher that accepts it. The status is set before the insert, so
 * it is already in place when the ticket is stored. The fetch runs as a background task, and when
 * it ends a local "TICKET_FETCH_RESULT" broadcast tells listeners in the app.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ticket.web.TicketFetchTask;
import app.ticket.web.TicketFetcherRegistry;
import de.talnolor.ticketing.Ticket;
import de.talnolor.ticketing.TicketFetcher;
import de.talnolor.ticketing.web.TicketStorage;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Receives the tickets of external products that the EOS ticket shop sells: stores each ticket
 * and loads its content with the first registered fetcher that can handle it.
 */
public final class TicketProductReceiver {
    public static final TicketProductReceiver instance = new TicketProductReceiver();

    public void onProductReceived(Context context, Ticket ticket) {
        ticket.setStatus(Ticket.State.LOADING);
        try {
            // An IllegalArgumentException from the insert is ignored, so fetching goes ahead
            // anyway.
            TicketStorage.getInstance().insert(ticket);
        } catch (IllegalArgumentException ignored) {
        }
        List<? extends TicketFetcher> fetchers = TicketFetcherRegistry.fetchers;
        // With no registry list, nothing is fetched and the ticket stays in the loading state.
        if (fetchers == null) {
            return;
        }
        for (TicketFetcher fetcher : fetchers) {
            // Only the first fetcher whose canFetch accepts the ticket is used, because the return
            // below ends the loop. If none accepts it, nothing is fetched.
            if (fetcher.canFetch(ticket)) {
                // Only the application context goes to the task and the lambda, so the caller's
                // context is not held.
                final Context appContext = context.getApplicationContext();
                Function0<Unit> onTicketLoaded = () -> {
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("TICKET_FETCH_RESULT"));
                    return Unit.INSTANCE;
                };
                AppUtils.doAsync(new TicketFetchTask(fetcher, appContext, ticket, onTicketLoaded));
                return;
            }
        }
    }
}
