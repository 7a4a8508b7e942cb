/*
 * Main-thread start of a deletion: sets the progress dialog's text to the delete-alert message
 * from the owner's context and shows the dialog.
 */
package app.connection.overview;

import de.talnolor.common.R;

public class DeleteShowDialogRunnable implements Runnable {

  public final DeleteProgressCallback callback;

  public DeleteShowDialogRunnable(DeleteProgressCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.dialog.setMessage(callback.owner.getContext()
        .getString(R.string.haf_pushdialog_delete_connection_alert));
    callback.dialog.show();
  }
}
