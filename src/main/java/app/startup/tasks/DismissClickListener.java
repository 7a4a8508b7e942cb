/*
 * A shared dialog button listener that only dismisses the dialog whose button was clicked.
 */
package app.startup.tasks;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{

    /**
     * Holds no state, so one instance serves every dialog.
     */
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener()
    {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

}
