package de.talnolor.widget.services;

import android.Manifest;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import de.talnolor.android.R;
import de.talnolor.widget.utils.RefreshMode;
import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A nearby departures widget on the home screen: Android's update has the widget's service
 * find the device's position, the stations around it and the departures of the nearest, which the
 * widget and its list show.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyDeparturesWidgetJobTest {
    @Test
    public void widgetShowsNearestStationAndItsDepartures() throws Exception {
        StubServers.startAll();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // the device stands by Brennwald Marktplatz
        // the app keeps its position source in a static field: this test's application gets its own
        app.store.FusedLocationProvider.instance = null;
        start.TestApp.placeDevice(49.4126, 8.6081);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        int id = widgets.createWidget(NearbyDeparturesWidgetReceiver.class, R.layout.haf_widget_nearbydepartures_view);
        // Android's update enqueues the widget's work, which Android then hands to the service
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(1234));
        Intent work = new Intent(context, NearbyDeparturesWidgetReceiver.class)
                .setAction("widget.nearbydepartures.refresh")
                .putExtra("widget.nearbystations.id", id)
                .putExtra("widget.nearbydepartures.refreshmode", RefreshMode.ONLINE_REFRESH_ALL.toString());
        NearbyDeparturesWidgetService service = Robolectric.setupService(NearbyDeparturesWidgetService.class);
        start.TestApp.onWorkerThread(() -> service.onHandleWork(work));

        View view = widgets.getViewFor(id);
        assertEquals("Brennwald Marktplatz", ((TextView) view.findViewById(R.id.widget_nearbydepartures_current_station)).getText().toString());
        // the list's rows, as Android asks the widget's list service for them
        Intent list = new Intent(context, GroupedDepartureListService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(GroupedDepartureListService.class).onGetViewFactory(list);
        rows.onCreate();
        rows.onDataSetChanged();
        // Tram 1 and Bus 42 stop there, each in both directions
        Set<String> directions = new HashSet<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getViewAt(i).apply(context, null);
            directions.add(((TextView) row.findViewById(R.id.widget_departure_grouped_direction)).getText().toString());
        }
        assertEquals(Set.of("Universität Nord", "Rosenhang", "Ostpark", "Mühlbach Schule"), directions);
    }
}
