package app.push.reminder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.AppComponents;
import app.push2.ProgressListener;
import app.ui.base.BaseFragment;
import app.ui.base.BindingFragment;

/**
 * Base of the alert center's screens: shown inside a parent screen, with a handler for posting to
 * the main thread and the progress, message and retry dialogs the loaders ask for.
 */
public class ConnectionScreen extends BindingFragment {
    public final BaseFragment parentScreen;
    /**
     * The screen this one is shown in; new screens are opened on top of it.
     */
    public final BaseFragment screen;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ProgressDialog progressDialog;

    public ConnectionScreen(AppComponents components, BaseFragment parentScreen) {
        super(components);
        this.parentScreen = parentScreen;
        this.screen = parentScreen;
    }

    /**
     * Shows a progress dialog with the message; cancelling it calls the listener.
     */
    public void showProgress(Context context, String message, DialogInterface.OnCancelListener listener) {
        hideProgress();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(listener != null);
        dialog.setOnCancelListener(listener);
        progressDialog = dialog;
        dialog.show();
    }

    public void showProgressDialog(Context context, String message, DialogInterface.OnCancelListener listener) {
        showProgress(context, message, listener);
    }

    public void showLoadingDialog(Context context, String message, DialogInterface.OnCancelListener listener) {
        handler.post(() -> showProgress(context, message, listener));
    }

    public void showCancelableLoading(Context context, String message, DialogInterface.OnCancelListener listener) {
        handler.post(() -> showProgress(context, message, listener));
    }

    /**
     * Closes the progress dialog, from any thread.
     */
    public void hideProgress() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::hideProgress);
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void hideLoading() {
        hideProgress();
    }

    /**
     * Shows the message briefly.
     */
    public void showMessage(CharSequence message) {
        Context context = getContext();
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the error in a dialog, from any thread.
     */
    public void showError(String message) {
        handler.post(() -> {
            Context context = getContext();
            if (context != null) {
                new AlertDialog.Builder(context)
                        .setTitle(de.talnolor.common.R.string.haf_error_push)
                        .setMessage(message)
                        .setPositiveButton(de.talnolor.android.R.string.haf_ok, null)
                        .show();
            }
        });
    }

    public void showErrorMessage(String message) {
        showError(message);
    }

    /**
     * Tells that the request is being sent again after a new registration at the push server; the
     * user may cancel it, which the listener hears of.
     */
    public void showRetryDialog(ProgressListener listener) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        DialogInterface.OnCancelListener cancel = listener instanceof DialogInterface.OnCancelListener
                ? (DialogInterface.OnCancelListener) listener : null;
        showProgress(context, null, cancel);
    }
}
