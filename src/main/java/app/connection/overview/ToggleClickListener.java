/*
 * On a tap, switches the results screen's loader to offline mode and restarts it, unless the
 * loader has results and has not failed. Without a loader, the tap does nothing.
 */
package app.connection.overview;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {

  public final ConnectionResultsFragment screen;

  public ToggleClickListener(ConnectionResultsFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(View v) {
    if (screen.getOfflineLoader() != null) {
      // The checks and the switch run under the loader's lock. The button is hidden after the lock
      // is released, and it stays visible when the tap is ignored.
      synchronized (screen.getOfflineLoader()) {
        if (!screen.getOfflineLoader().hasFailed() && !screen.getOfflineLoader().isEmpty()) {
          return;
        }

        screen.getOfflineLoader().setOffline(true);
        screen.getOfflineLoader().requestLoader.restart();
      }
      screen.searchOfflineButton.setVisibility(View.GONE);
    }
  }
}
