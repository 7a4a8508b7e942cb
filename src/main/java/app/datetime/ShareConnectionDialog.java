/*
 * Builds, but does not show, a share dialog for one connection. It has calendar, email and SMS
 * buttons, each of which runs an HciUtils export and then dismisses the dialog. A cancel button
 * dismisses it without exporting. Depending on AppUtils.debugEnabled, the dialog comes either from
 * DialogHelper.create or directly from the builder.
 */
package app.datetime;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.common.AppUtils;
import app.common.ViewUtilsKt;
import app.core.AppConfig;
import app.core.ConfigBase;
import app.connection.dialog.DialogHelper;
import app.push.subscription.Connection;

import de.talnolor.common.R;

import androidx.appcompat.app.AlertDialog;

import app.hci.util.HciUtils;

public class ShareConnectionDialog
{
    public Context context;
    public Connection connection;
    public ViewGroup dialogView;
    public AlertDialog dialog;

    public ShareConnectionDialog(Context context, Connection connection)
    {
        this.context = context;
        this.connection = connection;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.haf_share_connection);
        ConfigBase config = AppConfig.instance;
        dialogView = (ViewGroup) LayoutInflater.from(this.context).inflate(de.talnolor.android.R.layout.haf_share_dialog, null);
        Button exportButton = dialogView.findViewById(R.id.button_calendar);
        // Each button is hidden when its config flag is off; all flags default to on.
        ViewUtilsKt.setVisibleSimple(exportButton, config.getBoolean("EXPORT_DIALOG_CALENDAR", true));
        exportButton.setOnClickListener(this::onCalendarExportClick);
        exportButton = dialogView.findViewById(R.id.button_email);
        ViewUtilsKt.setVisibleSimple(exportButton, config.getBoolean("EXPORT_DIALOG_EMAIL", true));
        // The email button runs the image export.
        exportButton.setOnClickListener(this::onImageExportClick);
        exportButton = dialogView.findViewById(R.id.button_sms);
        // The SMS button also requires that the device has telephony.
        ViewUtilsKt.setVisibleSimple(exportButton, config.getBoolean("EXPORT_DIALOG_SMS", true) && AppUtils.hasTelephony(this.context));
        exportButton.setOnClickListener(this::onTextExportClick);
        builder.setView(dialogView);
        // Cancel dismisses the stored dialog through onCancelClick.
        builder.setNegativeButton(R.string.haf_cancel, this::onCancelClick);
        // With debugEnabled the title is built by DialogHelper.create instead of by
        // the builder.
        if(AppUtils.debugEnabled)
        {
            this.dialog = DialogHelper.create(builder, context.getString(R.string.haf_share_connection));
        }
        else
        {
            this.dialog = builder.create();
        }
    }

    public void onCancelClick(DialogInterface dialog, int which)
    {
        this.dialog.dismiss();
    }

    public void onCalendarExportClick(View view)
    {
        HciUtils.exportConnectionCalendar(context, connection);
        dialog.dismiss();
    }

    public void onTextExportClick(View view)
    {
        HciUtils.exportConnectionText(context, connection);
        dialog.dismiss();
    }

    public void onImageExportClick(View view)
    {
        HciUtils.exportConnectionImage(context, connection);
        dialog.dismiss();
    }
}
