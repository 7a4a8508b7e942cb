/*
 * Shows an error dialog over a LocationsNearbyScreen. Whether the user cancels it or presses its
 * button, the screen is asked for its location again with argument 1. Any existing empty view of
 * the screen is cleared before the dialog appears.
 */
package app.datetime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import de.talnolor.android.R;

public class ErrorDialogRunnable implements Runnable
{

    public final LocationsNearbyScreen screen;
    public final CharSequence message;

    public ErrorDialogRunnable(LocationsNearbyScreen screen, CharSequence message)
    {
        this.screen = screen;
        this.message = message;
    }

    @Override
    public void run()
    {
        AlertDialog dialog = new AlertDialog.Builder(screen.getContext())
                .setTitle(screen.getContext().getResources().getString(R.string.haf_error_caption))
                .setMessage(message)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling with back or an outside tap retries the same way the button
                        // does.
                        screen.requestLocation(1);
                    }
                })
                .setPositiveButton(R.string.haf_back, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        screen.requestLocation(1);
                    }
                })
                .create();

        // The empty view may be null; it is only emptied when present.
        ViewGroup emptyView = screen.emptyView;
        if(emptyView != null)
        {
            emptyView.removeAllViews();
        }

        dialog.show();
    }
}
