package app.connection.overview;

import android.os.Handler;
import android.os.Looper;

import de.talnolor.ui.view.ConnectionSortOptionsLayout;

public class SortOptionsListener implements ConnectionSortOptionsLayout.SortOptionsAdapter.OnSortChangedListener {

  public final ConnectionOverviewFragment2 screen;

  public SortOptionsListener(ConnectionOverviewFragment2 screen) {
    this.screen = screen;
  }

  @Override
  public void onSortChanged() {
    ConnectionOverviewFragment2.trackSortMode(screen);
    ConnectionOverviewFragment2.updateMatrix(screen);
    new Handler(Looper.getMainLooper()).post(screen.listAdapter::refresh);
  }
}
