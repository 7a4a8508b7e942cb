/*
 * Turns the progress events of a subscription request into UI steps on the subscribe screen:
 * onStart shows the screen's progress dialog, and onError and onSuccess dismiss it. Each callback
 * passes its work to runOnMainThread so that views and dialogs are changed from the main thread
 * whatever thread reports the event. The screen's progressDialog must already exist before any of
 * these runnables runs.
 */
package app.push.reminder;

import android.app.AlertDialog;
import android.view.View;

import app.push2.ProgressListener;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.common.R;

/**
 * Handles progress and results of the subscription request and matches them to the necessary
 * actions.
 */
public class PushDialogCallback implements ProgressListener {

	/**
	 * Related Screen.
	 */
	public final PushSubscribeScreen screen;

	public PushDialogCallback(PushSubscribeScreen q) {
		this.screen = q;
	}

	@Override
	public void onError(final CharSequence message) {
		app.common.AppUtils.runOnMainThread(new Runnable() {
			public void run() {
				// The save button is enabled again so the user can retry after a failed request.
				screen.saveButton.setEnabled(true);
				screen.progressDialog.dismiss();
				BaseFragment curScreen = screen.appComponents.getNavigator().getTopScreen(false);
				// The error dialog appears only while this screen is on top of the navigator, so
				// an error that arrives after the user has moved on is dropped without a dialog.
				if (screen == curScreen) {
					new AlertDialog.Builder(screen.getContext())
							.setTitle(R.string.haf_error_push)
							.setMessage(message)
							.setNegativeButton(R.string.haf_cancel, null)
							.show();
				}
			}
		});
	}

	@Override
	public void onSuccess() {
		app.common.AppUtils.runOnMainThread(new Runnable() {
			public void run() {
				screen.progressDialog.dismiss();
				// requireActivity throws when the fragment is not attached, so the snackbar is
				// skipped in that case, but the callback below still runs.
				if (screen.isAdded()) {
					View view = screen.requireActivity().findViewById(de.talnolor.android.R.id.content_frame);
					AppUtils.showSnackbar(view, screen.isNewSubscription);
				}
				screen.callback.onSubscribed(screen);
			}
		});
	}

	@Override
	public void onStart() {
		app.common.AppUtils.runOnMainThread(new Runnable() {
			public void run() {
				screen.progressDialog.show();
				// The load layout is set after show, so the layout the dialog installs when it is
				// first shown does not replace it.
				screen.progressDialog.setContentView(de.talnolor.android.R.layout.haf_load_view);
			}
		});
	}
}
