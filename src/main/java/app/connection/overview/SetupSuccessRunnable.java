/*
 * After a successful setup, shows a short success snackbar on the owner's root view, closes the
 * progress dialog and refreshes the owner's views.
 */
package app.connection.overview;

import com.google.android.material.snackbar.Snackbar;

import de.talnolor.common.R;

public class SetupSuccessRunnable implements Runnable {
  public final SetupProgressCallback callback;

  public SetupSuccessRunnable(SetupProgressCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    Snackbar.make(callback.owner.rootView, R.string.haf_push_setup_success, Snackbar.LENGTH_SHORT)
        .show();
    callback.dialog.dismiss();
    callback.owner.updateViews();
  }
}
