/*
 * Holds the activity and ticket web screen that a helper works with, and adds the helper to the
 * screen's lifecycle so its lifecycle-annotated methods run on screen events. register and
 * unregister must be paired, and any override must call super.
 */
package de.talnolor.ticketing.web;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleObserver;

import app.ticket.web.TicketWebFragment;

public abstract class TicketLifecycleObserver implements LifecycleObserver {
    public final TicketWebFragment screen;
    public final Activity activity;

    public TicketLifecycleObserver(@NonNull Activity context, @NonNull TicketWebFragment screen) {
        this.activity = context;
        this.screen = screen;
    }

    @CallSuper
    public void register() {
        screen.getLifecycle().addObserver(this);
    }

    @CallSuper
    public void unregister() {
        screen.getLifecycle().removeObserver(this);
    }
}
