/*
 * Applies the choices from the navigate options dialog for the connection on a details screen. The
 * connection is stored first; then, unless it has expired, one branch may ask for a connection
 * alert dialog and another schedules a reminder through the ReminderManager. The two branches are
 * independent, so both can run in one call.
 */
package app.connection.overview;

import app.core.AppConfig;
import app.datetime.NavigateOptionsDialog;
import app.hci.util.HciUtils;
import app.push.subscription.TransportSection;
import app.push3.PushStorage;
import app.pushservice.reminder.Reminder;
import app.pushservice.manager.ReminderManager;
import app.storage.SharedPrefsStorage;
import app.util.AppUtils;

import de.talnolor.data.TalnolorDataTypes.ConnectionChecksumType;
import de.talnolor.data.TalnolorDataTypes;

import java.util.ArrayList;

public class ReminderAction implements NavigateOptionsDialog.NavigateOptionsListener {
    public final ConnectionDetailsFragment.SaveClickListener owner;

    public ReminderAction(ConnectionDetailsFragment.SaveClickListener owner) {

        this.owner = owner;
    }

    /**
     * Both the reminder and the push branch are skipped for an expired connection. Expiry is read
     * before storeConnection() runs.
     */
    public final void applyReminder(boolean reminderChecked, boolean pushChecked) {
        Reminder.ReminderType type = Reminder.ReminderType.CONNECTION_REMINDER;
        ConnectionDetailsFragment screen = owner.screen;
        boolean isExpired = screen.isReminderExpired(screen.connection);
        // Stored on every call, whatever the flags and expiry.
        owner.storeConnection();
        if (reminderChecked && !isExpired) {
            AppUtils.trackAlarmType(1, 2);
            // The alert dialog is only considered when no push entry is stored yet for the
            // connection's ANYDAY checksum.
            if (!PushStorage.isStored(screen.getContext(), HciUtils.computeChecksum(screen.connection, TalnolorDataTypes.ConnectionChecksumType.ANYDAY))) {
                // becomes true as soon as a section is not a TransportSection
                boolean hasTransport = false;
                for (int i = 0; i < screen.connection.getSectionCount(); i++) {
                    if (!hasTransport && screen.connection.getSection(i) instanceof TransportSection) {
                        hasTransport = false;
                    } else {
                        hasTransport = true;
                    }
                }
                // The dialog is requested only when push flag 1 is set, a connection request
                // exists and a section other than a TransportSection was found.
                if (((AppConfig.instance.hasPushFlag(1) && screen.connectionRequest != null) && hasTransport ? 1 : null) != null) {
                    screen.requestConnectionAlertDialog();
                }
            }
        }
        if (pushChecked && !isExpired) {
            AppUtils.trackReminder(1, type);
            ReminderManager instance = ReminderManager.getInstance(screen.getContext());
            Reminder create = Reminder.create(screen.getContext(), screen.connection, screen.connectionRequest, type);
            screen.getContext();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            new ArrayList<>();
            boolean paused;
            // The pause setting is read under the PushStorage class lock; only the exact value "1"
            // counts as paused, and a missing value does not.
            synchronized (PushStorage.class) {
                paused = "1".equals(((SharedPrefsStorage) AppUtils.getProfileByName("push")).preferences.getString("GLOBAL_PAUSE", null));
            }
            instance.schedule(create, true, false, paused);
        }
    }
}
