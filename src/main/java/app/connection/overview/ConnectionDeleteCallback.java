/*
 * Drives a progress dialog while the push alert for one connection row is deleted: onStart shows
 * the dialog with the delete message, onSuccess dismisses it and refreshes the row's push state,
 * and onError dismisses it and shows the message as a toast. Each callback posts its work through
 * AppUtils.runOnMainThread, so the dialog and view calls happen on the main thread whatever thread
 * reports progress.
 */
package app.connection.overview;

import android.app.ProgressDialog;
import android.widget.Toast;

import app.push2.ProgressListener;
import app.common.AppUtils;

import de.talnolor.common.R;
import de.talnolor.ui.view.ConnectionView;

public class ConnectionDeleteCallback implements ProgressListener {
  public final ConnectionResultsFragment screen;
  public final ProgressDialog dialog;
  public final ConnectionView connectionView;

  public ConnectionDeleteCallback(ConnectionResultsFragment screen, ProgressDialog dialog, ConnectionView connectionView) {
    this.screen = screen;
    this.dialog = dialog;
    this.connectionView = connectionView;
  }

  @Override
  public void onError(final CharSequence message) {
    AppUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        dialog.dismiss();
        Toast.makeText(screen.getContext(), message, Toast.LENGTH_SHORT)
            .show();
      }
    });
  }

  @Override
  public void onSuccess() {
    AppUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        dialog.dismiss();
        connectionView.refreshPushState();
      }
    });
  }

  @Override
  public void onStart() {
    AppUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // The message is looked up from the screen's context when the task runs, not when the
        // callback is built.
        dialog.setMessage(screen.getContext()
            .getString(R.string.haf_pushdialog_delete_connection_alert));
        dialog.show();
      }
    });
  }
}
