package app.datetime;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.connection.overview.TripResultsJobTest;
import app.push.subscription.TalnolorDateTime;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The trip results' menu opens the shortcut editor for the search; the shortcut added there
 * is pinned with its name and a link to the app carrying the search, which opens the search again.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutJobTest {
    @Test
    public void searchIsPinnedAsShortcut() throws Exception {
        TalnolorApp app = TestApp.start();
        ConnectionRequestStore.setRequest(new ConnectionRequest(TripResultsJobTest.stop(app, "Brennwald Hauptbahnhof"),
                TripResultsJobTest.stop(app, "Universität Nord"), TalnolorDateTime.parseIso("2027-03-01T08:00")));
        TestApp.settle();
        TestApp.click(app, "id/button_search");

        TestApp.menu(app, "Add to home screen");
        assertTrue(app.getCurrentScreen() instanceof ShortcutEditorScreen);
        ((EditText) TestApp.find(app, "id/input_shortcut_name")).setText("To the university");
        TestApp.click(app, "id/btn_shortcut_add");

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("To the university", pinned.get(0).getShortLabel().toString());
        Uri link = pinned.get(0).getIntent().getData();
        assertEquals(link.toString(), "Universität Nord", link.getQueryParameter("Z"));

        // the launcher opens the shortcut: the app's trip search comes back with the search
        ConnectionRequestStore.setRequest(new ConnectionRequest(null, null, null));
        TestApp.start(pinned.get(0).getIntent());
        assertEquals("Brennwald Hauptbahnhof", ConnectionRequestStore.getRequest().start.getName());
        assertEquals("Universität Nord", ConnectionRequestStore.getRequest().target.getName());
    }
}
