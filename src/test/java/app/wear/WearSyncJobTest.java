/*
 * Robolectric test of the first-start wear sync. It removes the "initial_favorite_sync" key from
 * the "firststart" profile, empties the watch's data items and saves one place in RalneVikStore.
 * It then starts the app through TestApp. It checks that the watch is marked available and that
 * the favorites data item holds the store's location strings in the store's order.
 */
package app.wear;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.TalnolorBaseActivity;
import app.storage.SharedPrefsStorage;
import app.util.AppUtils;
import de.talnolor.data.Location;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.data.ralnevik.RalneVikStore;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * On the first start the wearable sync finds the paired watch and gives it the saved
 * places.
 */
@RunWith(RobolectricTestRunner.class)
public class WearSyncJobTest {
    @Test
    public void firstStartFindsWatchAndSendsSavedPlaces() throws Exception {
        // a fresh install with one saved place
        TalnolorBaseActivity.initConfig(RuntimeEnvironment.getApplication());
        ((SharedPrefsStorage) AppUtils.getProfileByName("firststart")).preferences.edit().remove("initial_favorite_sync").apply();
        // With the data items emptied, a favorites entry left by an earlier test in the same
        // process cannot pass the final check.
        Wearable.Watch.dataItems.clear();
        Location work = new Location("Universität Nord");
        work.setType(1);
        RalneVikStore.getInstance().overwriteItem("Work", new RalneVikItem("Work", "work", work, 0));

        TestApp.start();

        assertTrue("the watch is found", WearState.deviceAvailable);
        // The expected list comes from the whole store after the start, not just the one place
        // added, because the store may hold other items.
        List<String> places = new ArrayList<>();
        for (RalneVikItem item : RalneVikStore.getInstance().getAll()) {
            places.add(item.getLocation().getLocationAsString());
        }
        assertTrue(places.contains(work.getLocationAsString()));
        // The item stored under the favorites path is decoded back into a DataMap. Its "locations"
        // list must equal the store's list element by element and in order, as List.equals
        // requires.
        DataMap favorites = DataMap.fromByteArray(Wearable.Watch.dataItems.get(LocationSync.PATH_FAVORITES));
        assertEquals(places, favorites.getStringArrayList("locations"));
    }
}
