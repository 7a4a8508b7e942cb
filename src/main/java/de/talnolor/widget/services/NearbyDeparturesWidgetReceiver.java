/*
 * onUpdate queues a full online refresh for each widget id Android passes. onDeleted drops the
 * stored station data of removed widgets. onReceive takes only actions with the widget's prefix
 * and reads the widget id from an extra. It records what the action changes in WidgetStationStore,
 * then hands a copy of the intent to NearbyDeparturesWidgetService.enqueueRefresh.
 */
package de.talnolor.widget.services;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import app.widget.nearby.WidgetStationStore;

import de.talnolor.widget.utils.RefreshMode;

/**
 * The provider of the nearby departures widget. It takes the widget's clicks (filter, previous and
 * next station, refresh, open the departures) and Android's update requests, stores what they
 * change and has NearbyDeparturesWidgetService draw the widget anew.
 */
public class NearbyDeparturesWidgetReceiver extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One refresh intent per widget, addressed back to this receiver's class, always in
        // ONLINE_REFRESH_ALL mode.
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, NearbyDeparturesWidgetReceiver.class);
            intent.setAction("widget.nearbydepartures.refresh");
            intent.putExtra("widget.nearbystations.id", appWidgetId);
            intent.putExtra("widget.nearbydepartures.refreshmode", RefreshMode.ONLINE_REFRESH_ALL.toString());
            NearbyDeparturesWidgetService.enqueueRefresh(context, intent);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        new WidgetStationStore(context).clearStationData(appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Anything else, such as the system's widget broadcasts, goes to AppWidgetProvider, which
        // dispatches them to onUpdate and onDeleted.
        if (action == null || !action.startsWith("widget.nearbydepartures.")) {
            super.onReceive(context, intent);
            return;
        }
        int appWidgetId = intent.getIntExtra("widget.nearbystations.id", AppWidgetManager.INVALID_APPWIDGET_ID);
        // An intent without a widget id is dropped, with nothing stored and no refresh.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }
        WidgetStationStore store = new WidgetStationStore(context);
        switch (action) {
            // nop returns before the refresh below, so it changes nothing.
            case "widget.nearbydepartures.nop":
                return;
            case "widget.nearbydepartures.open.stationtable":
                // The launch intent may be null for a package without a launcher activity.
                // NEW_TASK is needed to start an activity from a receiver's context.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    launch.putExtra("widget.nearbystations.id", appWidgetId);
                    context.startActivity(launch);
                }
                return;
            case "widget.nearbydepartures.filter":
                store.setFilter(appWidgetId, intent.getIntExtra("widget.nearbydepartures.filter", 0));
                // A new filter resets the list position to the first station, stored as the string
                // "0".
                store.dataStore.putString("widget.nearbydepartures.currentpos." + appWidgetId, "0");
                break;
            case "widget.nearbydepartures.scrollnext":
            case "widget.nearbydepartures.scrollprevious":
                // Both directions store the target index the intent carries. A negative one is
                // clamped to 0.
                int next = Math.max(0, intent.getIntExtra("widget.nearbystations.nextidx", 0));
                store.dataStore.putString("widget.nearbydepartures.currentpos." + appWidgetId, String.valueOf(next));
                break;
            // Other actions, refresh among them, store nothing but still queue a refresh.
            default:
                break;
        }
        // The copy keeps the action and all extras. The mode defaults to ONLINE_REFRESH_ALL only
        // when the sender gave none.
        Intent work = new Intent(intent);
        if (work.getStringExtra("widget.nearbydepartures.refreshmode") == null) {
            work.putExtra("widget.nearbydepartures.refreshmode", RefreshMode.ONLINE_REFRESH_ALL.toString());
        }
        NearbyDeparturesWidgetService.enqueueRefresh(context, work);
    }
}
