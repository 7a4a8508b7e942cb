package app.push.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.connection.overview.TripResultsJobTest;
import app.push.subscription.TalnolorDateTime;
import app.pushservice.manager.ReminderManager;
import de.talnolor.common.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.navigation.NavigationService;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a trip's details the user sets a reminder 5 minutes before boarding; its alarm goes
 * off then and shows the trip's start and departure as a notification, whose snooze button shows
 * it again 4 minutes later. After a reboot the reminder's alarm is set again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {
    /** Opens the details of the trip at 08:06 and sets its reminder 5 minutes before boarding. */
    private static TalnolorApp setBoardReminder() throws Exception {
        // the app keeps its reminder manager, with the application's storage, in a static field
        ReminderManager.instance = null;
        TalnolorApp app = TestApp.start();
        ConnectionRequestStore.setRequest(new ConnectionRequest(TripResultsJobTest.stop(app, "Brennwald Hauptbahnhof"),
                TripResultsJobTest.stop(app, "Universität Nord"), TalnolorDateTime.parseIso("2027-03-01T08:00")));
        TestApp.settle();
        TestApp.click(app, "id/button_search");
        TestApp.bindable(NavigationService.class);
        TestApp.click(app, "08:06");

        // the details' alert button offers the reminder; board 5 minutes before
        ArrayList<View> buttons = new ArrayList<>();
        app.getCurrentScreen().getView().findViewsWithText(buttons, app.getString(R.string.haf_quickaction_push), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        TestApp.settle();
        pick(app.getString(R.string.haf_pushdialog_set_change_reminder));
        TestApp.click(app, "id/button_reminder_board");
        pick("5 minutes before");
        TestApp.click(app, "id/button_reminder_save");
        return app;
    }

    @Test
    public void reminderOfTripShowsNotification() throws Exception {
        TalnolorApp app = setBoardReminder();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(LocalDateTime.of(2027, 3, 1, 8, 1).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.getTriggerAtMs());

        alarm.operation.send();
        TestApp.settle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = reminder(manager);
        assertEquals("Brennwald Hauptbahnhof 08:06", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // snoozed, it is gone and comes again in 4 minutes
        long now = System.currentTimeMillis();
        shown.actions[0].actionIntent.send();
        TestApp.settle();
        assertNull(reminder(manager));
        alarm = alarms.getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 4 * 60 * 1000) < 60 * 1000);
        alarm.operation.send();
        TestApp.settle();
        assertEquals("Brennwald Hauptbahnhof 08:06", reminder(manager).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The reminder's notification: the one beside the guidance service's own (it runs for the trip kept as current). */
    private static Notification reminder(NotificationManager manager) {
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (!"talnolor-navigate-channel".equals(notification.getChannelId())) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void bootSetsTheRemindersAgain() throws Exception {
        TalnolorApp app = setBoardReminder();
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(manager).getNextScheduledAlarm();
        // the alarms are gone after a reboot; Android tells the app that it booted
        manager.cancel(alarm.operation);
        assertNull(shadowOf(manager).getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestApp.settle();

        assertEquals(alarm.getTriggerAtMs(), shadowOf(manager).getNextScheduledAlarm().getTriggerAtMs());
    }

    /** Taps the entry with the text in the list of the dialog on top. */
    private static void pick(String text) throws InterruptedException {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int position = 0; position < list.getCount(); position++) {
            if (text.equals(list.getItemAtPosition(position).toString())) {
                list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
            }
        }
        TestApp.settle();
    }
}
