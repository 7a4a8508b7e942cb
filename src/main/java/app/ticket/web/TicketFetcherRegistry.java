/*
 * Lists the fetchers that fetchTicket tries in order; the list holds one HttpsTicketFetcher.
 */
package app.ticket.web;

import de.talnolor.ticketing.TicketFetcher;
import de.talnolor.ticketing.web.HttpsTicketFetcher;

import java.util.Collections;
import java.util.List;

public final class TicketFetcherRegistry {
    public static List<? extends TicketFetcher> fetchers = Collections.singletonList(new HttpsTicketFetcher());
}
