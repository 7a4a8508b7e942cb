package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;

import app.connection.ConnectionRequest;
import app.events.request.ConnectionRequestBase;
import app.storage.SharedPrefsStorage;
import app.util.AppUtils;

/**
 * Updates the given connection widgets: each shows the connections of the request stored for it
 * under "widgetdata". Afterwards the next update is planned.
 */
public class WidgetUpdater implements Runnable {
    /**
     * Minutes between two planned updates.
     */
    public static final int UPDATE_INTERVAL_MINUTES = 1;

    public final Context context;
    public final int[] widgetIds;

    public WidgetUpdater(Context context, int[] widgetIds) {
        this.context = context;
        this.widgetIds = widgetIds != null ? widgetIds : new int[0];
    }

    /**
     * The time of the next planned update: the start of the next minute.
     */
    public static long getNextUpdateTime(Context context) {
        long minute = UPDATE_INTERVAL_MINUTES * 60000L;
        return (System.currentTimeMillis() / minute + 1) * minute;
    }

    @Override
    public void run() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        SharedPrefsStorage storage = (SharedPrefsStorage) AppUtils.getProfileByName("widgetdata");
        SharedPreferences prefs = context.getSharedPreferences("prefer", Context.MODE_PRIVATE);
        for (int widgetId : widgetIds) {
            ConnectionRequestBase request = ConnectionRequestBase.decode(storage.getString(String.valueOf(widgetId)));
            if (!(request instanceof ConnectionRequest)) {
                continue;
            }
            ConnectionWidget widget = new ConnectionWidget(context, widgetId, (ConnectionRequest) request);
            widget.update(manager);
            if (widget.updatedOnline) {
                prefs.edit().putLong("lastonline", System.currentTimeMillis()).apply();
            }
        }
        AppUtils.getWidgetScheduler(context).reschedule();
    }
}
