/*
 * Handles a connection group being picked: it applies the chosen group configuration to the
 * results screen, then sends a tracking event naming that group.
 */
package app.connection.overview;

import app.core.ui.groups.ConnectionGroupsController;

import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration;
import de.talnolor.tracking.Webbug;

public class ClusterPressListener implements ConnectionGroupsController.OnGroupSelectedListener {

  public final ConnectionResultsFragment screen;

  public ClusterPressListener(ConnectionResultsFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onGroupSelected(ConnectionGroupConfiguration groupConfiguration) {
    ConnectionResultsFragment.applyGroupConfiguration(screen, groupConfiguration);
    // The event type is the group id lowercased with the root locale, with underscores turned into
    // hyphens, so an id EARLY_TRIPS is sent as early-trips.
    Webbug.trackEvent("tripplanner-overview-cluster-pressed", new Webbug.KeyValue("type", groupConfiguration.getId().toLowerCase(java.util.Locale.ROOT).replaceAll("_", "-")));
  }
}
