package app.ticketing;

import app.core.AppComponents;

/**
 * The ticketing library's connector (TICKETING_SYSTEM LIB): opens its ticket provider and ticket
 * screens.
 */
public interface TicketService {
    /** The ticket providers the library sells for. */
    enum Provider {
        BYTEMARK
    }

    /**
     * Opens the shop of the named ticket provider.
     */
    void openTicketProvider(String provider);

    /**
     * Opens the ticket shop at the given ticket address.
     */
    void openTicket(AppComponents components, String url);
}
