package app.data.request.offline;

import android.content.Context;
import android.widget.Toast;

import app.common.ViewUtilsKt;
import app.events.request.RequestError;

/**
 * Told how the download of an offline timetable (the relation data of a request) ended: it was
 * cancelled, it failed (the error is shown as a toast unless a subclass does otherwise), or it is
 * stored.
 */
public abstract class OfflineDownloadListener {
    public final Context context;

    public OfflineDownloadListener(Context context) {
        this.context = context;
    }

    public abstract void onCancel();

    public void onError(RequestError error) {
        if (context != null) {
            ViewUtilsKt.showToastOnUiThread(context, app.util.AppUtils.getErrorText(context, error), Toast.LENGTH_LONG);
        }
    }

    public abstract void onRequestDone();
}
