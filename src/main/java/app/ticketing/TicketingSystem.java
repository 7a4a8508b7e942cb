package app.ticketing;

/**
 * The ticket shop the app is set up with (TICKETING_SYSTEM): the ticketing library, the EOS shop,
 * or none.
 */
public enum TicketingSystem {
    LIB, EOS, NO
}
