package app.news.ui;

import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news menu entry lists the news server's channels, a channel its items. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {
    @Test
    public void newsListsChannelsAndChannelItems() throws Exception {
        TalnolorApp app = TestApp.start();
        // the news sync the start asked for
        runStartedServices();
        TestApp.menu(app, "News");
        // the screen's own sync
        runStartedServices();

        assertTrue(app.getCurrentScreen() instanceof NewsFeedFragment);
        assertNotNull(TestApp.find(app, "Network news"));
        assertNotNull(TestApp.find(app, "Construction works"));

        TestApp.click(app, "Network news");
        assertTrue(app.getCurrentScreen() instanceof NewsListFragment);
        assertNotNull(TestApp.find(app, "Night buses at New Year"));
    }

    /** Runs the services the app started, as Android does. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
        TestApp.settle();
    }
}
