/*
 * Turns a tap on a matrix column into navigation forward to the details of that connection, using
 * the results screen's context, search and connection list.
 */
package app.connection.overview;

import de.talnolor.ui.planner.matrix.MatrixView;
import app.core.TalnolorBaseActivity;

public class MatrixCallbackAdapter implements MatrixView.Listener {
  public final ConnectionResultsFragment screen;

  public MatrixCallbackAdapter(ConnectionResultsFragment screen) {
    this.screen = screen;
  }

  /** Opens the details of the trip tapped, as a tap on it in the list does. */
  @Override
  public void onColumnTapped(int column) {
    // Taps are ignored while no results are loaded or when the column is past the last connection;
    // with 3 connections, a tap on column 3 just returns.
    if (screen.connections == null || column >= screen.connections.getCount()) {
      return;
    }
    app.push.subscription.Connection connection = screen.connections.getConnection(column);
    // The tapped connection is remembered as selected, and the details screen reports its changes
    // back to the results screen.
    screen.selectedConnection = connection;
    ConnectionDetailsFragment details = new ConnectionDetailsFragment(screen.talnolorContext, screen, connection, screen.connections, screen.connectionSearch, false);
    details.changeListener = screen;
    screen.talnolorContext.getNavigator().navigateTo(details, screen, TalnolorBaseActivity.MODE_FORWARD);
  }

}
