package app.datetime;

import android.content.Context;
import android.content.DialogInterface;


import app.push.DialogListener;
import app.push.AnswerListener;

import de.talnolor.common.R;

import androidx.appcompat.app.AlertDialog;

/**
 * Yes/no dialog that reports the answer to an AnswerListener together with a caller-chosen code.
 */
public final class ConfirmDialog {
    public AlertDialog dialog;

    /**
     * Uses the warning title and yes/no buttons; n is the code passed back to the listener.
     */
    public ConfirmDialog(final Context context, final AnswerListener answerListener, final int messageResId, final int n) {
        this(context, answerListener, R.string.haf_warning, messageResId, n, de.talnolor.android.R.string.haf_yes, de.talnolor.android.R.string.haf_no);
    }

    public ConfirmDialog(final Context context, final AnswerListener answerListener, final int n, final int n2, final int n3) {
        this(context, answerListener, n, n2, n3, de.talnolor.android.R.string.haf_yes, de.talnolor.android.R.string.haf_no);
    }

    public ConfirmDialog(final Context context, final AnswerListener answerListener, final int n, final int n2, final int n3, final int n4, final int n5) {
        this(context, answerListener, context.getString(n), context.getString(n2), n3, context.getString(n4), context.getString(n5));
    }

    public ConfirmDialog(final Context context, final AnswerListener listener, final String title, final String message, final int code, final String text, final String text2) {
        class DialogButtonListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                // Cancelling goes to onDialogCanceled for a DialogListener. For any other listener
                // it counts as the neutral button and therefore reports false.
                if (listener instanceof DialogListener) {
                    ((DialogListener) listener).onDialogCanceled();
                }
                else {
                    onClick(dialogInterface, DialogInterface.BUTTON_NEUTRAL);
                }
            }

            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                // Only the positive button reports true; negative and neutral both report false.
                listener.onAnswer(n == DialogInterface.BUTTON_POSITIVE, code);
            }
        }
        // One listener instance serves both buttons and cancellation.
        final DialogButtonListener listener2 = new DialogButtonListener();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(text, listener2);
        alertDialogBuilder.setNegativeButton(text2, listener2);
        alertDialogBuilder.setOnCancelListener(listener2);
        this.dialog = alertDialogBuilder.create();
    }
}
