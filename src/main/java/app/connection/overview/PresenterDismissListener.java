/*
 * Dialog button handler for the details screen that only dismisses the dialog; the stored owner
 * reference is not used here.
 */
package app.connection.overview;

import android.content.DialogInterface;

public class PresenterDismissListener implements DialogInterface.OnClickListener {

  public final ConnectionDetailsFragment owner;

  public PresenterDismissListener(ConnectionDetailsFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
