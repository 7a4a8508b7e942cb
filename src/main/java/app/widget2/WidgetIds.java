package app.widget2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;
import app.widget.legacy.LegacyDeparturesStubA;
import app.widget.legacy.LegacyDeparturesStubB;

/**
 * The provider of the connection widget (also under its former class names): plans the widgets'
 * updates when Android asks for one or the update alarm ("widget.extra") goes off, and knows the
 * ids of all connection widgets.
 */
public class WidgetIds extends AppWidgetProvider {
    public static final Class<?>[] PROVIDERS = {WidgetIds.class, LegacyDeparturesStubA.class, LegacyDeparturesStubB.class};

    /**
     * The ids of all connection widgets on the home screens.
     */
    public static int[] getIds(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[][] perProvider = new int[PROVIDERS.length][];
        int count = 0;
        for (int i = 0; i < PROVIDERS.length; i++) {
            perProvider[i] = manager.getAppWidgetIds(new ComponentName(context, PROVIDERS[i]));
            count += perProvider[i] != null ? perProvider[i].length : 0;
        }
        int[] ids = new int[count];
        int index = 0;
        for (int[] providerIds : perProvider) {
            if (providerIds != null) {
                System.arraycopy(providerIds, 0, ids, index, providerIds.length);
                index += providerIds.length;
            }
        }
        return ids;
    }

    public static int[] getAllIds(Context context) {
        return getIds(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("widget.extra".equals(intent.getAction())) {
            AppUtils.getWidgetScheduler(context).scheduleDefault();
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppUtils.getWidgetScheduler(context).scheduleJob(appWidgetIds, false);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        AppUtils.getWidgetScheduler(context).reschedule();
    }
}
