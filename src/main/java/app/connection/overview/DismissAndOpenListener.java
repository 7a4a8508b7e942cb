/*
 * Dialog button handler: it closes the dialog first and then asks the results screen to subscribe
 * to the connection shown in the given row view.
 */
package app.connection.overview;

import android.content.DialogInterface;

import de.talnolor.ui.view.ConnectionView;

public class DismissAndOpenListener implements DialogInterface.OnClickListener {
  public final ConnectionResultsFragment screen;
  public final ConnectionView view;

  public DismissAndOpenListener(ConnectionResultsFragment screen, ConnectionView view) {
    this.screen = screen;
    this.view = view;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    screen.subscribeToConnection(view);
  }
}
