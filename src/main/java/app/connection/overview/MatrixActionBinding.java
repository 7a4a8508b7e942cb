/*
 * Sends the matrix view's later action to the results screen's click listener, passing the later
 * button as the clicked view so the listener treats it as a press on that button.
 */
package app.connection.overview;

import android.view.View;

import de.talnolor.ui.planner.matrix.MatrixView;

public class MatrixActionBinding implements MatrixView.ActionBinder {
  public final ConnectionResultsFragment screen;
  public final View.OnClickListener clickListener;

  public MatrixActionBinding(ConnectionResultsFragment screen, View.OnClickListener clickListener) {
    this.screen = screen;
    this.clickListener = clickListener;
  }

  /** A tap on the matrix's cell does what the button does. */
  @Override
  public void onLaterTapped() {
    clickListener.onClick(screen.laterButton);
  }
}
