package app.connection.overview;

import app.core.navigation.ConfirmationListener;
import c.a.f0.navigation.NavigationManager;

public class ItemSelectionListener implements ConfirmationListener {
  public final ConnectionDetailsFragment owner;

  public final NavigationManager item;

  public ItemSelectionListener(ConnectionDetailsFragment owner, NavigationManager item) {
    this.owner = owner;
    this.item = item;
  }

  /**
   * Dismissing does nothing.
   */
  @Override
  public void onDismissed() {
  }

  /**
   * Navigation starts only on confirmation.
   */
  @Override
  public void onConfirmed() {
    owner.startNavigation(item);
  }
}
