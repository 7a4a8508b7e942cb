package de.talnolor.tracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.main.TalnolorApp;
import start.TestApp;
import stubs.StubServers;

import static org.junit.Assert.assertTrue;

/** After the start's consent is accepted, an opened screen is reported to the tracking server. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest {
    @Test
    public void openedScreenIsSentToTrackingServer() throws Exception {
        TalnolorApp app = TestApp.start();
        TestApp.menu(app, "Settings");

        assertTrue(StubServers.running().tracking.entries().toString(),
                StubServers.running().tracking.count("settings-main") > 0);
    }
}
