/*
 * Wraps one fetch call as a no-argument Kotlin function so it can be handed to an async runner.
 * invoke passes the stored context, ticket and callback to the fetcher's fetch and then returns
 * Unit. The bridge's fetchTicket builds one after choosing a fetcher and gives it to
 * AppUtils.doAsync.
 */
package app.ticket.web;

import android.content.Context;

import de.talnolor.ticketing.Ticket;
import de.talnolor.ticketing.TicketFetcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TicketFetchTask extends Lambda<Unit> implements Function0<Unit> {
    public final Ticket $ticket;
    public final TicketFetcher $fetcher;
    public final Function0<Unit> $onTicketLoaded;
    public final Context $context;

    public TicketFetchTask(TicketFetcher fetcher, Context context, Ticket ticket, Function0 onTicketLoaded) {
        super(0);
        this.$fetcher = fetcher;
        this.$context = context;
        this.$ticket = ticket;
        this.$onTicketLoaded = onTicketLoaded;
    }

    @Override
    public Unit invoke() {
        this.$fetcher.fetch(this.$context, this.$ticket, this.$onTicketLoaded);
        return Unit.INSTANCE;
    }
}
