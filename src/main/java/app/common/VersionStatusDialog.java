/*
 * Loads the client version info when run. If its state is at or above the given minimum, it shows
 * a non-cancelable alert with the server message, plus a link line when a URL is present. The
 * message is rendered as HTML in an inflated TextView, and the single positive button calls the
 * optional listener. Below the minimum nothing is shown.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.client.VersionInfo;

import app.hci.util.HciUtils;

import de.talnolor.common.R;

import androidx.appcompat.app.AlertDialog;

public final class VersionStatusDialog implements Runnable {

    public final Context context;

    public final VersionInfo.VersionState minVersionState;

    @Nullable
    public final DialogInterface.OnClickListener buttonListener;

    public VersionStatusDialog(@NonNull Context context, VersionInfo.VersionState minVersionState,
                               @Nullable DialogInterface.OnClickListener buttonListener) {
        this.context = context;
        this.minVersionState = minVersionState;
        this.buttonListener = buttonListener;
    }

    @Override
    public void run() {
        VersionInfo info = HciUtils.loadClientInfo(context);
        if (info.versionState.compareTo(minVersionState) >= 0) {
            String message = info.message;
            if (info.url != null) {
                message += context.getString(R.string.haf_versionstate_link, info.url);
            }
            TextView view = (TextView) LayoutInflater.from(context)
                    .inflate(de.talnolor.android.R.layout.haf_layout_versionstatus, null);
            ViewUtilsKt.setHtmlText(view, message);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable, so back presses and outside taps do not close it.
            builder.setCancelable(false);
            // With a null listener the button still appears and only dismisses the dialog.
            builder.setPositiveButton(R.string.haf_versionstate_button, buttonListener);
            builder.setTitle(R.string.haf_versionstate_title);
            builder.setView(view);
            builder.show();
        }
    }
}
