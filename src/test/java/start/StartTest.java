/*
 * Starts TalnolorApp through TestApp and checks the home screen it reaches. It also runs the
 * opt-in's dialog task with no activity to show on and checks that the task still completes.
 */
package start;

import android.view.Menu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.connection.overview.CombinedConnectionDepartureScreen;
import app.startup.tasks.OptInDialogTask;
import app.startup.tasks.OptInTask;
import de.talnolor.main.TalnolorApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start runs its startup tasks and shows the home screen with its tabs and menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsHomeScreenWithTabsAndMenu() throws Exception {
        // TestApp.start also clicks the consent's accept button when one is shown, so the startup
        // tasks can go on.
        TalnolorApp app = TestApp.start();

        // The test takes a null coordinator to mean that the startup tasks have all run.
        assertNull("startup finished", app.startupCoordinator);
        CombinedConnectionDepartureScreen home = (CombinedConnectionDepartureScreen) app.getCurrentScreen();
        // The titles come from the tab specs, because Robolectric's TabHost keeps no tab views.
        assertEquals(List.of("Connections", "Departures"), StartProgram.tabTitles(home.tabHost));
        Menu menu = app.toolbar.getMenu();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Only entries of the navigation group count. containsAll lets the menu hold more
            // entries, in any order.
            if (menu.getItem(i).getGroupId() == TalnolorApp.NAV_MENU_GROUP) {
                entries.add(menu.getItem(i).getTitle().toString());
            }
        }
        assertTrue(entries.toString(), entries.containsAll(List.of("Trip planner", "Departures", "Map", "Alerts", "News")));
    }

    /** The opt-in's dialog finds no screen to show on: the start goes on, and asks again next time. */
    @Test
    public void optInWithoutItsScreenLetsTheStartGoOn() {
        OptInTask task = new OptInTask(next -> { });
        // A reference to null leaves the dialog no activity to show on.
        task.activityRef = new WeakReference<>(null);
        new OptInDialogTask(task).run();
        assertTrue(task.completed);
    }
}
