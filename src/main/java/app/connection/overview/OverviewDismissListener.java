/*
 * Dialog button handler for the results screen that only dismisses the dialog; the stored screen
 * reference is not used here.
 */
package app.connection.overview;

import android.content.DialogInterface;

public class OverviewDismissListener implements DialogInterface.OnClickListener {
  public OverviewDismissListener(ConnectionResultsFragment screen) {
    this.screen = screen;
  }

  public final ConnectionResultsFragment screen;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
