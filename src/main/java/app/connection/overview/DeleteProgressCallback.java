package app.connection.overview;

import android.app.ProgressDialog;

import app.core.push.request.ProgressListener;
import app.core.tracking.PushTracker;
import app.core.utils.AppUtils;

/**
 * Progress listener for deleting a push alert. Dialog and view work runs on the main thread
 * through runnables.
 */
public class DeleteProgressCallback implements ProgressListener {

  public final ConnectionDetailsFragment owner;
  public final ProgressDialog dialog;

  public DeleteProgressCallback(ConnectionDetailsFragment owner, ProgressDialog dialog) {
    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void onError(final CharSequence message) {
    AppUtils.runOnMainThread(new DeleteErrorRunnable(this, message));
  }

  @Override
  public void onSuccess() {
    AppUtils.runOnMainThread(new DeleteSuccessRunnable(this));
    // Tracked on the calling thread, no matter when the success runnable runs.
    PushTracker.trackAlarmType(4, 2);
  }

  @Override
  public void onStart() {
    AppUtils.runOnMainThread(new DeleteShowDialogRunnable(this));
  }

}
