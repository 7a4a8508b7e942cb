/*
 * Reports the progress of setting up a push alert for a subscription from the details screen. Each
 * event posts a runnable to the main thread, and that runnable drives the shared progress dialog
 * and updates the owner.
 */
package app.connection.overview;

import android.app.ProgressDialog;

import app.push.subscription.PushSubscription;
import app.push2.ProgressListener;
import app.util.AppUtils;

public class SetupProgressCallback implements ProgressListener {
  public final ConnectionDetailsFragment owner;
  public final ProgressDialog dialog;
  public final PushSubscription routeItem;

  public SetupProgressCallback(ConnectionDetailsFragment owner, ProgressDialog dialog, PushSubscription routeItem) {
    this.owner = owner;
    this.dialog = dialog;
    this.routeItem = routeItem;
  }

  @Override
  public void onError(final CharSequence message) {
    app.common.AppUtils.runOnMainThread(new SetupErrorRunnable(this, message));
  }

  @Override
  public void onSuccess() {
    app.common.AppUtils.runOnMainThread(new SetupSuccessRunnable(this));
    // Tracking runs at once on the calling thread and passes the subscription's type. The success
    // runnable may not have run yet.
    AppUtils.trackAlarmType(1, routeItem.getType());
  }

  @Override
  public void onStart() {
    app.common.AppUtils.runOnMainThread(new SetupShowDialogRunnable(this));
  }
}
