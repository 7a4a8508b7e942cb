package app.connection.overview;

import de.talnolor.ui.planner.matrix.MatrixView;

/**
 * Matrix view listener that keeps a reference to the overview screen.
 */
public class MatrixCallbackAdapter implements MatrixView.Listener {
  public final ConnectionOverviewFragment2 screen;

  public MatrixCallbackAdapter(ConnectionOverviewFragment2 screen) {
    this.screen = screen;
  }

}
