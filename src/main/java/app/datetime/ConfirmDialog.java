/*
 * Builds a yes/no AlertDialog whose answer reaches a StateListener as onAnswer(positive, code).
 * The first three constructors resolve resource IDs to strings and pass them to the string
 * constructor, which wires one inner listener to both buttons and to cancellation. The dialog is
 * only created here; callers show it through the public dialog field.
 */
package app.datetime;

import android.content.Context;
import android.content.DialogInterface;


import app.push.DialogListener;
import app.push.StateListener;

import de.talnolor.common.R;

import androidx.appcompat.app.AlertDialog;

public final class ConfirmDialog {
    public AlertDialog dialog;

    /**
     * Uses the warning title and yes/no buttons; code is passed back to the listener.
     */
    public ConfirmDialog(final Context context, final StateListener answerListener, final int messageResId, final int code) {
        this(context, answerListener, R.string.haf_warning, messageResId, code, de.talnolor.android.R.string.haf_yes, de.talnolor.android.R.string.haf_no);
    }

    /**
     * Same as the warning variant but with a title chosen by the caller; the buttons still default
     * to yes and no.
     */
    public ConfirmDialog(final Context context, final StateListener answerListener, final int titleResId, final int messageResId, final int code) {
        this(context, answerListener, titleResId, messageResId, code, de.talnolor.android.R.string.haf_yes, de.talnolor.android.R.string.haf_no);
    }

    public ConfirmDialog(final Context context, final StateListener answerListener, final int titleResId, final int messageResId, final int code, final int positiveResId, final int negativeResId) {
        this(context, answerListener, context.getString(titleResId), context.getString(messageResId), code, context.getString(positiveResId), context.getString(negativeResId));
    }

    public ConfirmDialog(final Context context, final StateListener listener, final String title, final String message, final int code, final String positiveText, final String negativeText) {
        class DialogButtonListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                // Cancelling (back key or a touch outside) goes to onDialogCanceled only when the
                // listener is a DialogListener; otherwise it is reported as the neutral button,
                // which onClick turns into a negative answer.
                if (listener instanceof DialogListener) {
                    ((DialogListener) listener).onDialogCanceled();
                }
                else {
                    onClick(dialogInterface, DialogInterface.BUTTON_NEUTRAL);
                }
            }

            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                // Only BUTTON_POSITIVE counts as yes; the negative button and a cancel routed
                // through BUTTON_NEUTRAL both give false, with the same code.
                listener.onAnswer(n == DialogInterface.BUTTON_POSITIVE, code);
            }
        }
        final DialogButtonListener buttonListener = new DialogButtonListener();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(positiveText, buttonListener);
        alertDialogBuilder.setNegativeButton(negativeText, buttonListener);
        alertDialogBuilder.setOnCancelListener(buttonListener);
        this.dialog = alertDialogBuilder.create();
    }
}
