/*
 * Main-thread step for a failed deletion: dismisses the progress dialog of the
 * DeleteProgressCallback and shows the error message as a short toast, using the owner's context.
 */
package app.connection.overview;

import android.widget.Toast;

public class DeleteErrorRunnable implements Runnable {
  public final DeleteProgressCallback callback;
  public final CharSequence message;

  public DeleteErrorRunnable(DeleteProgressCallback callback, CharSequence message) {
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
