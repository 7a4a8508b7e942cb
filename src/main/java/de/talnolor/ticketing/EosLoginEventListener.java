package de.talnolor.ticketing;

/**
 * Told when the user logs in to or out of the EOS ticket shop.
 */
public interface EosLoginEventListener {
    void onUserLoggedIn();

    void onUserLoggedOut();
}
