/*
 * When a dialog closes, navigates forward to the given MoreScreen with itself as source, returning
 * the user to that screen after the dialog.
 */
package app.datetime;

import android.content.DialogInterface;
import app.core.TalnolorBaseActivity;

public final class ScreenDismissListener
implements DialogInterface.OnDismissListener {
    public final MoreScreen moreScreen;

    public ScreenDismissListener(MoreScreen moreScreen) {
        this.moreScreen = moreScreen;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.moreScreen.getNavigator().navigateTo(this.moreScreen, this.moreScreen, TalnolorBaseActivity.MODE_FORWARD);
    }
}
