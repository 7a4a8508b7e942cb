package app.push.reminder;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Called on the main thread asynchronously, setup progress dialog with cancel listener.
 */
public class ProgressDialogSetup implements Runnable {

	/**
	 * Related Screen.
	 */
	public final PushSubscribeScreen screen;

	public ProgressDialogSetup(PushSubscribeScreen q) {
		this.screen = q;
	}

	@Override
	public void run() {
		// A new dialog replaces any earlier one on each run.
		screen.progressDialog = new ProgressDialog(screen.getContext());
		screen.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog also cancels the running request, if there is one.
				if (screen.cancellable != null)
					screen.cancellable.cancel();
			}
		});
	}
}
