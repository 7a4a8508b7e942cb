/*
 * Reports the progress of deleting a connection alert from the details screen. Each event posts a
 * small runnable to the main thread, and that runnable shows or dismisses the shared progress
 * dialog and updates the owner.
 */
package app.connection.overview;

import android.app.ProgressDialog;

import app.push2.ProgressListener;
import app.util.AppUtils;

public class DeleteProgressCallback implements ProgressListener {

  public final ConnectionDetailsFragment owner;
  public final ProgressDialog dialog;

  public DeleteProgressCallback(ConnectionDetailsFragment owner, ProgressDialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void onError(final CharSequence message) {
    app.common.AppUtils.runOnMainThread(new DeleteErrorRunnable(this, message));
  }

  @Override
  public void onSuccess() {
    app.common.AppUtils.runOnMainThread(new DeleteSuccessRunnable(this));
    // Tracking runs at once on the calling thread, possibly before the success runnable has run.
    AppUtils.trackAlarmType(4, 2);
  }

  @Override
  public void onStart() {
    app.common.AppUtils.runOnMainThread(new DeleteShowDialogRunnable(this));
  }

}
