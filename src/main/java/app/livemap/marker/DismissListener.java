/*
 * A shared click listener that does nothing, so its single INSTANCE can serve dialog buttons that
 * need no action of their own.
 */
package app.livemap.marker;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
