package de.talnolor.ticketing;

import android.app.Activity;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Loads the content of the tickets it can handle and shows a loaded ticket.
 */
public interface TicketFetcher {
    boolean canFetch(Ticket ticket);

    /**
     * Loads the ticket's content, stores the ticket and then calls the callback.
     */
    void fetch(Context context, Ticket ticket, Function0<Unit> callback);

    void showTicket(Activity activity, Ticket ticket);
}
