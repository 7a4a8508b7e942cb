package app.push.reminder;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.http.PushUtils;
import app.datetime.TabHostScreen;
import app.push.AlertsTestSupport;
import app.push3.PushStorage;
import app.ui.base.BaseFragment;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 18: the channels a subscription's alerts go to, chosen on its channel selection. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsJobTest {
    @Test
    public void deviceChannelTickedAndSaved() throws Exception {
        TalnolorApp app = TestApp.start();
        AlertsTestSupport.registerDevice(app);
        String id = AlertsTestSupport.subscribeTrip(app);

        // the subscription's settings, as the Alerts list opens them for editing
        TestApp.menu(app, "Alerts");
        BaseFragment alerts = app.getCurrentScreen();
        app.navigateTo(new PushSubscribeScreen(app, PushStorage.load(app, id), false, alerts, screen -> screen.closeScreen()), alerts, 7);
        TestApp.settle();
        TestApp.click(app, "id/push_subscribe_channel");
        assertTrue(app.getCurrentScreen() instanceof PushChannelSelectScreen);
        assertTrue(((CheckBox) TestApp.find(app, deviceChannel(app))).isChecked());

        // accepted and saved: the settings name the channel, the subscription is stored with its id
        TestApp.click(app, "id/accept_button");
        assertTrue(app.getCurrentScreen() instanceof PushSubscribeScreen);
        assertTrue(TestApp.find(app, deviceChannel(app)).isShown());
        TestApp.click(app, "id/push_interval_save");
        assertEquals(PushUtils.getRegisteredChannelIds(app), PushStorage.load(app, id).getAttributes());
    }

    @Test
    public void regionChannelsShowDeviceChannelTicked() throws Exception {
        TalnolorApp app = TestApp.start();
        AlertsTestSupport.registerDevice(app);
        String id = AlertsTestSupport.subscribeTrip(app);

        // the region channel settings, as the Alerts list opens them for a subscription
        TestApp.menu(app, "Alerts");
        ((SubscriptionsFragment) ((TabHostScreen) app.getCurrentScreen()).tabHost.getCurrentScreen()).openChannelSettings(PushStorage.load(app, id));
        TestApp.settle();
        assertTrue(app.getCurrentScreen() instanceof RegionChannelsScreen);
        View row = (View) TestApp.find(app, deviceChannel(app)).getParent();
        assertTrue(((CheckBox) row.findViewById(de.talnolor.android.R.id.checkbox_region_channel)).isChecked());
    }

    /** The name of the channel the device registered. */
    private static String deviceChannel(TalnolorApp app) {
        return PushUtils.getChannelsByIds(app, PushUtils.getRegisteredChannelIds(app)).get(0).getName();
    }
}
