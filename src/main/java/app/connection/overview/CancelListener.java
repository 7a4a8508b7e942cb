/*
 * Passes a dialog's cancel event on: when the user cancels the dialog, the pending operation held
 * in listener is cancelled.
 */
package app.connection.overview;

import android.content.DialogInterface;

import app.net.http.Cancellable;

public class CancelListener implements DialogInterface.OnCancelListener {
  public final ConnectionResultsFragment screen;
  public final Cancellable listener;

  public CancelListener(ConnectionResultsFragment screen, final Cancellable listener) {
    this.screen = screen;
    this.listener = listener;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    listener.cancel();
  }
}
