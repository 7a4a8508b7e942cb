/*
 * Opens TariffSearchActivity the way another app would: through its action intent, with an
 * optional tariff filter extra. Before that, the stub servers are started and every permission the
 * manifest requests is granted, and afterwards a consent screen is accepted if one appears. One
 * test picks a start and a target through the location search and expects the trip's fares in
 * TariffScreen. The other test opens the activity with a filter and checks the date picker: it
 * must show the arrival choice but not the "later" button, and pressing OK unchanged must leave
 * the shown day as it was.
 */
package app.tariff.search;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.connection.overview.TripResultsJobTest;
import app.location.options.StationTableJobTest;
import app.tariff.TariffScreen;
import de.talnolor.android.TariffSearchActivity;
import start.TestApp;
import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tariff search activity, opened by its intent: a start and a target picked in the
 * location search give the fares of the journey planner for that trip.
 */
@RunWith(RobolectricTestRunner.class)
public class TariffSearchJobTest {
    @Test
    public void searchShowsFaresOfTrip() throws Exception {
        // A null filter leaves the filter extra present but with a null value.
        TariffSearchActivity app = open(null);
        pick(app, "id/input_start", "Brennwald Hauptbahnhof");
        pick(app, "id/input_target", "Universität Nord");
        TestApp.click(app, "id/button_search");

        assertTrue(app.getCurrentScreen() instanceof TariffScreen);
        String fares = StationTableJobTest.rows((RecyclerView) TestApp.find(app, "id/list_tariff_view"));
        assertTrue(fares, fares.matches("(?s).*Single ticket adult[ |]+2.50 EUR.*Day ticket adult[ |]+6.30 EUR.*"));
    }

    @Test
    public void pickerKeepsDayOfFilter() throws Exception {
        // another app lets its user pick a day from tomorrow on, and a time
        TariffSearchActivity app = open("trfCtx=F|2000&timeShow=1&dateOffsetMin=1");
        String day = ((TextView) TestApp.find(app, "id/button_date")).getText().toString();
        TestApp.click(app, "id/button_date");
        assertTrue(TripResultsJobTest.seen(TestApp.find(app, "id/radio_arrival")));
        assertFalse(TripResultsJobTest.seen(TestApp.find(app, "id/button_later")));
        TestApp.click(app, "OK");
        // OK pressed without changing anything must leave the date button's text as it was before
        // the picker opened.
        assertEquals(day, ((TextView) TestApp.find(app, "id/button_date")).getText().toString());
    }

    /** Opens the tariff search activity with its intent and filter, as another app does, and accepts the consent. */
    static TariffSearchActivity open(String filter) throws Exception {
        StubServers.startAll();
        // Every permission the manifest requests is granted up front, so no permission prompt
        // stands between launch and the search screen.
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Intent intent = new Intent("de.talnolor.android.ACTION_TARIFFSEARCH");
        intent.putExtra("de.talnolor.android.EXTRA_TARIFF_FILTER", filter);
        // Naming the class makes the intent explicit, so Robolectric builds this activity
        // directly.
        intent.setClassName(RuntimeEnvironment.getApplication(), TariffSearchActivity.class.getName());
        // setup() takes the activity through its create, start and resume steps, so its views
        // exist for the finds below.
        TariffSearchActivity app = Robolectric.buildActivity(TariffSearchActivity.class, intent).setup().get();
        TestApp.settle();
        // The consent screen may not appear; find returns null then and the click is skipped.
        if (TestApp.find(app, "id/accept_button") != null) {
            TestApp.click(app, "id/accept_button");
        }
        return app;
    }

    static void pick(TariffSearchActivity app, String field, String name) throws Exception {
        TestApp.click(app, field);
        ((EditText) TestApp.find(app, "id/input_location_name")).setText(name.substring(0, 6));
        TestApp.settle();
        TestApp.click(app, name);
        // The field must then read the full picked name.
        assertEquals(name, ((TextView) TestApp.find(app, field)).getText().toString());
    }
}
