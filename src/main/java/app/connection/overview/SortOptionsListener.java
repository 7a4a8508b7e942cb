/*
 * On a sort change, records the sort mode and updates the matrix at once. The list refresh is
 * posted to the main looper, so it runs after the current work finishes.
 */
package app.connection.overview;

import android.os.Handler;
import android.os.Looper;

import de.talnolor.ui.view.ConnectionSortOptionsLayout;

public class SortOptionsListener implements ConnectionSortOptionsLayout.SortOptionsAdapter.OnSortChangedListener {

  public final ConnectionResultsFragment screen;

  public SortOptionsListener(ConnectionResultsFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onSortChanged() {
    ConnectionResultsFragment.trackSortMode(screen);
    ConnectionResultsFragment.updateMatrix(screen);
    new Handler(Looper.getMainLooper()).post(screen.listAdapter::refresh);
  }
}
