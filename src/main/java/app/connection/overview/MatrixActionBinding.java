package app.connection.overview;

import android.view.View;

import de.talnolor.ui.planner.matrix.MatrixView;

/**
 * Matrix view action binder holding the overview screen and the click listener it was given.
 */
public class MatrixActionBinding implements MatrixView.ActionBinder {
  public final ConnectionOverviewFragment2 screen;
  public final View.OnClickListener clickListener;

  public MatrixActionBinding(ConnectionOverviewFragment2 screen, View.OnClickListener clickListener) {
    this.screen = screen;
    this.clickListener = clickListener;
  }

}
