package app.push;

/**
 * The answer to a yes/no dialog, which also learns when the dialog was cancelled without answer.
 */
public interface DialogListener extends StateListener {
    void onDialogCanceled();
}
