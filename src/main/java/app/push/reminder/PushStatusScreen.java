package app.push.reminder;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.core.AppComponents;
import app.push.center.PushStatusLoader;
import app.ui.base.BaseFragment;

/**
 * An alert center screen that loads the state of the user's alerts at the push server, showing
 * the progress, errors, and a way to try again.
 */
public class PushStatusScreen extends ConnectionScreen implements PushStatusLoader.PushStatusView {
    public final PushStatusLoader loader;

    public PushStatusScreen(AppComponents components, BaseFragment parentScreen) {
        super(components, parentScreen);
        this.loader = new PushStatusLoader(components.getContext(), this);
    }

    public void showError(CharSequence message) {
        showError(message != null ? message.toString() : null);
    }

    /**
     * Offers to load the state again.
     */
    public void showRetry() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(de.talnolor.common.R.string.haf_error_push)
                .setPositiveButton(de.talnolor.android.R.string.haf_ok, (dialog, which) -> loader.load(true))
                .setNegativeButton(de.talnolor.common.R.string.haf_cancel, null)
                .show();
    }
}
