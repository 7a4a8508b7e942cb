/*
 * Click listener that dismisses whichever dialog was clicked, whatever the button index; only the
 * shared INSTANCE exists.
 */
package app.map.listeners;

import android.content.DialogInterface;

public final class DialogDismisser implements DialogInterface.OnClickListener {

    public static final DialogDismisser INSTANCE = new DialogDismisser();

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }

	private DialogDismisser() {}
}
