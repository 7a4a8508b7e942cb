/*
 * Runs an export request off the UI thread. onPreExecute checks the context and network and shows
 * a cancelable progress dialog. doInBackground sends a request built from the connection's
 * reconstruction key and copies the returned key and value into the input. onPostExecute then
 * exports the data or shows a failure toast. The session field is written on the worker thread and
 * read by CancelListener on the UI thread so a running request can be aborted.
 */
package app.request.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import app.common.AppUtils;
import app.export.ExportData;
import app.hci.request.ExportRequestBuilder;
import app.net.http.Cancellable;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.push.subscription.KeyValue2;

import de.talnolor.common.R;
import de.talnolor.hci.model.HCIRequest;
import de.talnolor.hci.model.HCIResult;

import java.lang.ref.WeakReference;

public class ExportTask extends AsyncTask<ExportData, Void, ExportData>
{
    /**
     * The context is held weakly, so every phase must check it for null before use.
     */
    public WeakReference<Context> contextRef;
    public androidx.appcompat.app.AlertDialog dialog;
    /**
     * Stays null until doInBackground creates it, which is why CancelListener checks for null.
     */
    public Cancellable session;

    public ExportTask(Context context)
    {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * After cancel, AsyncTask calls this instead of onPostExecute, so the progress dialog must be
     * dismissed here too.
     */
    @Override
    public void onCancelled(ExportData exportData)
    {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPreExecute()
    {
        Context context = contextRef.get();
        if (context == null) {
            cancel(true);
            return;
        }

        // When offline the task is cancelled and only a message dialog is shown; no progress
        // dialog is created, so dialog stays null.
        if (!AppUtils.isNetworkConnected(context)) {
            cancel(true);

            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context);
            alert.setMessage(R.string.haf_error_device_offline);
            alert.setPositiveButton(R.string.haf_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            alert.show();
            return;
        }

        // cancelable progress dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setView(R.layout.haf_view_progress_indeterminate);
        builder.setCancelable(true);
        builder.setOnCancelListener(new CancelListener(ExportTask.this));

        dialog = builder.show();
    }

    @Override
    public void onPostExecute(ExportData exportData)
    {
        if (dialog != null) {
            dialog.dismiss();
        }

        Context context = contextRef.get();
        if (context != null) {
            if (exportData == null) {
                Toast.makeText(context, R.string.haf_export_failed, Toast.LENGTH_SHORT).show();
            } else {
                exportData.export(context);
            }
        }
    }

    @Override
    public ExportData doInBackground(ExportData... exportDatas)
    {
        ExportData input = exportDatas[0];
        Context context = contextRef.get();
        // Also covers a cancel from onPreExecute, so no request is sent after a missing context or
        // an offline check.
        if (context == null || input == null || isCancelled()) {
            return null;
        }
        try {
            Resources resources = context.getResources();

            String hciVersion = AppUtils.getHciVersion();
            app.common.LabelSet authId = PushUtils.getHciAuthConfig();

            // json ExportRequestBuilder erzeugen
            ExportRequestBuilder builder = new ExportRequestBuilder(hciVersion, resources.getString(R.string.haf_config_language_key3), authId, PushUtils.buildFeatureConfig(), PushUtils.buildClientConfig(context), null);
            HCIRequest request = builder.exportRequest(input.connection.getReconstructionKey(), null);

            // request ausführen
            HciClient client = new HciClient(context);
            // Stored in the field before execute so a dialog cancel during the request can reach
            // this session.
            session = new HttpRequester(context);  // network session mit cancel erzeugen
            HCIResult result = client.execute(session, request, null);

            KeyValue2 keyValue = builder.helper.a(result);
            input.key = keyValue.key;
            input.value = keyValue.value;

            // A cancel that arrives while the request runs discards the result.
            return isCancelled() ? null : input;
        } catch (Exception e) {
            // ignore errors
        }
        return null;
    }

}
