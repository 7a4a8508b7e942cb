package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import app.push.subscription.ConnectionList;
import app.util.AppUtils;

import de.talnolor.common.R;

/**
 * One home screen widget showing the result of a request of type T: builds its views and hands
 * them to the widget manager.
 */
public abstract class AbstractWidget<T> {
    public final Context context;
    public final int widgetId;
    public final T request;
    /**
     * Set when the last update loaded its data from the server.
     */
    public boolean updatedOnline;
    /**
     * The height the widget needs at most, in pixels.
     */
    public int maxHeight;

    public AbstractWidget(Context context, int widgetId, T request) {
        this.context = context;
        this.widgetId = widgetId;
        this.request = request;
        this.maxHeight = AppUtils.getWidgetHeight(context, widgetId);
    }

    /**
     * Whether the widget has something to show.
     */
    public abstract boolean isAvailable();

    public abstract int getLayoutId();

    public abstract int getColumnCount();

    /**
     * Fills the widget's views.
     */
    public abstract void updateViews(RemoteViews remoteViews);

    /**
     * The height of a list of connections in the widget: one line each and one for the header.
     */
    public int calculateHeight(ConnectionList list) {
        int lineHeight = context.getResources().getDimensionPixelSize(R.dimen.haf_widget_connection_line_min_height);
        return (list.getCount() + 1) * lineHeight;
    }

    /**
     * Builds the widget's views anew and shows them.
     */
    public void update(AppWidgetManager manager) {
        updatedOnline = false;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        updateViews(remoteViews);
        manager.updateAppWidget(widgetId, remoteViews);
    }
}
