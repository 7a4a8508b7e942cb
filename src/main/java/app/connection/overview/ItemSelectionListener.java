/*
 * Answers a stop-navigation prompt. Confirming starts navigation on the details screen with the
 * stored manager.
 */
package app.connection.overview;

import app.navigation.StopNavigationCallback;
import c.a.f0.navigation.NavigationManager;

public class ItemSelectionListener implements StopNavigationCallback {
  public final ConnectionDetailsFragment owner;

  public final NavigationManager item;

  public ItemSelectionListener(ConnectionDetailsFragment owner, NavigationManager item) {
    this.owner = owner;
    this.item = item;
  }

  /**
   * Cancelling is a deliberate no-op, so nothing changes on the details screen.
   */
  @Override
  public void onCancel() {
  }

  @Override
  public void onConfirm() {
    owner.startNavigation(item);
  }
}
