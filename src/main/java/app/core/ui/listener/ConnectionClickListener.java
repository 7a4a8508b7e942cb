package app.core.ui.listener;

import app.push.subscription.Connection;

/**
 * Told which connection of a list the user tapped.
 */
public interface ConnectionClickListener {

    void onConnectionClick(Connection connection);
}
