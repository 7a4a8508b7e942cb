/*
 * Dialog button handler for the results screen that only dismisses the dialog; the stored screen
 * reference is not used here.
 */
package app.connection.overview;

import android.content.DialogInterface;

public class ScreenDismissListener implements DialogInterface.OnClickListener {
  public final ConnectionResultsFragment screen;

  public ScreenDismissListener(ConnectionResultsFragment screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
