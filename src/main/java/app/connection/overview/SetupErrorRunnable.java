/*
 * Main-thread step for a failed alert setup: dismisses the progress dialog of the
 * SetupProgressCallback and shows the error message as a short toast, using the owner's context.
 */
package app.connection.overview;

import android.widget.Toast;

public class SetupErrorRunnable implements Runnable {
  public final SetupProgressCallback callback;
  public final CharSequence message;

  public SetupErrorRunnable(SetupProgressCallback callback, CharSequence message) {
    this.callback = callback;
    this.message = message;
  }

  @Override
  public void run() {
    callback.dialog.dismiss();
    Toast.makeText(callback.owner.getContext(), message, Toast.LENGTH_SHORT)
        .show();
  }
}
