/*
 * Save click handler that puts the screen's connection and route start into the CacheRegistry,
 * then marks the quick-action save button as saved.
 */
package app.connection.overview;

import android.view.View;

import app.data.location.CacheRegistry;

public class SaveButtonClickListener implements View.OnClickListener {
    public final ConnectionDetailsFragment.SaveClickListener owner;

    public SaveButtonClickListener(ConnectionDetailsFragment.SaveClickListener owner) {

        this.owner = owner;
    }

    public void onClick(View view) {
        ConnectionDetailsFragment screen = this.owner.screen;
        CacheRegistry.store(screen.connection, screen.routeStart);
        this.owner.screen.quickactionView.setSaveButtonState(true);
    }
}
