/*
 * Sends the matrix view's earlier action to the results screen's click listener, passing the
 * earlier button as the clicked view so the listener treats it as a press on that button.
 */
package app.connection.overview;

import android.view.View;

import de.talnolor.ui.planner.matrix.MatrixView;

public class MatrixClickBinding implements MatrixView.ClickBinder {
  public final ConnectionResultsFragment screen;
  public final View.OnClickListener clickListener;

  public MatrixClickBinding(ConnectionResultsFragment screen, View.OnClickListener clickListener) {
    this.screen = screen;
    this.clickListener = clickListener;
  }

  /** A tap on the matrix's cell does what the button does. */
  @Override
  public void onEarlierTapped() {
    clickListener.onClick(screen.earlierButton);
  }
}
