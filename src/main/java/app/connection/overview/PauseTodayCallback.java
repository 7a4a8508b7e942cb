/*
 * Runs a progress dialog while today's push alerts are paused or resumed from the results screen.
 * Start shows the pause or resume message. Success and error both dismiss the dialog and refresh
 * the interval buttons, and error first shows the message as a toast. All of this work is posted
 * to the main thread.
 */
package app.connection.overview;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import app.push2.ProgressListener;
import app.common.AppUtils;

import de.talnolor.common.R;

public class PauseTodayCallback implements ProgressListener {
  public final ConnectionResultsFragment screen;
  public final ProgressDialog dialog;
  public final Context context;
  public final boolean cancellable;

  public PauseTodayCallback(ConnectionResultsFragment screen, ProgressDialog dialog, Context context, boolean cancellable) {
    this.screen = screen;
    this.dialog = dialog;
    this.context = context;
    this.cancellable = cancellable;
  }

  @Override
  public void onError(CharSequence message) {
    AppUtils.runOnMainThread(() -> {
      dialog.dismiss();
      Toast.makeText(context, message, Toast.LENGTH_SHORT)
          .show();

      ConnectionResultsFragment.updateIntervalButtons(screen);
    });

  }

  @Override
  public void onSuccess() {
    AppUtils.runOnMainThread(() -> {
      dialog.dismiss();
      ConnectionResultsFragment.updateIntervalButtons(screen);
    });
  }

  @Override
  public void onStart() {
    AppUtils.runOnMainThread(() -> {
      // A true cancellable flag picks the pause text, and false picks the resume text.
      dialog.setMessage(context.getString(cancellable ? R.string.haf_push_ov_pausetoday : R.string.haf_push_ov_resumetoday));
      dialog.show();
    });
  }
}
