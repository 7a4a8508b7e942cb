/*
 * Refreshes home-screen widgets on IntentService's worker thread, using the IDs from the intent
 * extra or, when that is absent, all IDs from WidgetIds.
 */
package app.widget2;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import app.widget.WidgetUpdater;

public class WidgetService extends IntentService {
    public WidgetService() {
        super("Widget");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);
        if (ids == null) {
            ids = WidgetIds.getAllIds(this);
        }
        new WidgetUpdater(this, ids).run();
    }
}
