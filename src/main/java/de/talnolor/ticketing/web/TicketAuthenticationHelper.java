/*
 * Base for helpers that turn a web screen's auth code into a token, tied to that screen's
 * lifecycle.
 */
package de.talnolor.ticketing.web;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.ticket.web.TicketWebFragment;

public abstract class TicketAuthenticationHelper extends TicketLifecycleObserver {

    public TicketAuthenticationHelper(@NonNull Activity context, @NonNull TicketWebFragment screen) {
        super(context, screen);
    }

    public abstract void requestToken(String authCode, boolean showLoginScreen);

}
