/*
 * Robolectric test of the nearby departures widget when no station is near. Fine location is
 * granted and the device is placed at 49.30, 8.40. The test creates the widget and runs the
 * service's refresh work for that widget id on a worker thread. It then checks that the widget's
 * error text is the no-journeys string.
 */
package de.talnolor.widget.services;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import static org.robolectric.Shadows.shadowOf;

/** The nearby departures widget where no station is near the device. */
@RunWith(RobolectricTestRunner.class)
public class NearbyDeparturesWidgetErrorTest {
    @Test
    public void noStationNearbyIsTold() throws Exception {
        StubServers.startAll();
        Context context = RuntimeEnvironment.getApplication();
        // Only fine location is granted here, while the widget's other test grants both fine and
        // coarse.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // in the fields, far from every stop of the network
        // the app keeps its position source in a static field: this test's application gets its own
        app.store.FusedLocationProvider.instance = null;
        start.TestApp.placeDevice(49.30, 8.40);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(NearbyDeparturesWidgetReceiver.class, R.layout.haf_widget_nearbydepartures_view);
        NearbyDeparturesWidgetService service = Robolectric.setupService(NearbyDeparturesWidgetService.class);
        // The work runs through onWorkerThread because Android runs enqueued work off the main
        // thread. The intent carries the refresh action, the widget id and the refresh mode by its
        // toString() name.
        start.TestApp.onWorkerThread(() -> service.onHandleWork(
                new Intent(context, NearbyDeparturesWidgetReceiver.class)
                        .setAction("widget.nearbydepartures.refresh")
                        .putExtra("widget.nearbystations.id", id)
                        .putExtra("widget.nearbydepartures.refreshmode", RefreshMode.ONLINE_REFRESH_ALL.toString())));

        // Reading the views right after the call relies on onWorkerThread returning once the work
        // has updated this widget id.
        View view = widgets.getViewFor(id);
        assertEquals(context.getString(R.string.haf_widget_nearbydepartures_no_journeys),
                ((TextView) view.findViewById(R.id.text_error_message)).getText().toString());
    }
}
