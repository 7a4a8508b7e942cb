package app.push.reminder;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.http.PushUtils;
import app.push.list.PushSubscriptionAdapter;
import app.push.list.PushSubscriptionItem;
import app.push3.PushStorage;
import de.talnolor.common.R;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The channels a trip alert goes to, chosen in its settings, which the Alerts list opens
 * for editing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsJobTest {
    @After
    public void restoreZone() {
        TestApp.restoreZone();
    }

    @Test
    public void deviceChannelTickedAndSaved() throws Exception {
        // the trip's details set its alert (no agreement is asked: push is in use already, PushUtils.isPushAvailable)
        TalnolorApp app = SubscriptionJobTest.openTripAlerts();
        TestApp.click(app, app.getString(R.string.haf_pushdialog_set_connection_alert));

        // the Alerts list: the trip's row opens, its edit action opens the alert's settings
        TestApp.menu(app, "Alerts");
        TestApp.click(app, "Universität Nord");
        TestApp.click(app, "id/btn_subscr_edit");
        assertTrue(app.getCurrentScreen() instanceof PushSubscribeScreen);
        TestApp.click(app, "id/push_subscribe_channel");
        assertTrue(app.getCurrentScreen() instanceof PushChannelSelectScreen);
        assertTrue(((CheckBox) TestApp.find(app, deviceChannel(app))).isChecked());

        // accepted and saved: the settings name the channel, the subscription is stored with its id
        TestApp.click(app, "id/accept_button");
        assertTrue(app.getCurrentScreen() instanceof PushSubscribeScreen);
        assertTrue(SubscriptionJobTest.shown(TestApp.find(app, deviceChannel(app))));
        TestApp.click(app, "id/push_interval_save");
        // the Alerts list holds the edited alert once, not beside a new one
        PushSubscriptionAdapter rows = (PushSubscriptionAdapter) ((RecyclerView) TestApp.find(app, "id/list_subscriptions")).getAdapter();
        int alerts = 0;
        for (Object row : rows.flatNodes) {
            alerts += row instanceof PushSubscriptionItem ? 1 : 0;
        }
        assertEquals(1, alerts);
        assertEquals(1, PushStorage.getActiveIds(app).size());
        String id = PushStorage.getActiveIds(app).get(0);
        assertEquals(PushUtils.getRegisteredChannelIds(app), PushStorage.load(app, id).getAttributes());
    }

    /** The name of the channel the device registered. */
    private static String deviceChannel(TalnolorApp app) {
        return PushUtils.getChannelsByIds(app, PushUtils.getRegisteredChannelIds(app)).get(0).getName();
    }
}
