/*
 * Main-thread start of a setup: sets the progress dialog's text to the set-alert message from the
 * owner's context and shows the dialog.
 */
package app.connection.overview;

import de.talnolor.common.R;

public class SetupShowDialogRunnable implements Runnable {

  public final SetupProgressCallback callback;

  public SetupShowDialogRunnable(SetupProgressCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.dialog.setMessage(callback.owner.getContext()
        .getString(R.string.haf_pushdialog_set_connection_alert));
    callback.dialog.show();
  }
}
