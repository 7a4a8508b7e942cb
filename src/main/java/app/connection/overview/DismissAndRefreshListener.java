/*
 * Dialog button handler: it closes the dialog first and then has the details screen request its
 * connection alert dialog.
 */
package app.connection.overview;

import android.content.DialogInterface;

public class DismissAndRefreshListener implements DialogInterface.OnClickListener {
  public final ConnectionDetailsFragment owner;

  public DismissAndRefreshListener(ConnectionDetailsFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    owner.requestConnectionAlertDialog();
  }
}
