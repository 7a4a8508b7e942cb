/*
 * Row for a reminder on a connection: the departure stop name as title, the arrival stop name, and
 * a subtitle built from date, departure time and one label per active reminder option. The title,
 * arrival, subtitle and description getters read data.connection, so the reminder must be non-null
 * when the row is bound. Identity follows the connection's checksum, and content equality follows
 * the subtitle and expansion state, which drive the adapter's diff.
 */
package app.push.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.common.TextStyle;
import app.core.AppConfig;
import app.push.subscription.Connection;
import app.pushservice.reminder.Reminder;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.ui.view.OnlineImageView;

import app.hci.util.HciUtils;

import java.util.Objects;

public class ReminderItem extends PushItem<Reminder> {
    public Context context;

    public ReminderItem(Context context, @Nullable Reminder item) {
        super(item);
        this.context = context;
    }

    @Override
    public String getTitle() {
        return data.connection.getDepartureStop().getLocation().getName();
    }

    @Override
    public Drawable getImage() {
        // Always a local icon with no URL or download listener, so the image keeps the normal
        // background colour.
        return ContextCompat.getDrawable(context, R.drawable.haf_ic_reminder);
    }

    @Override
    public String getContentDescription() {
        // Unlike RSS rows, this passes false and zero for both counts, together with both stop
        // names and the subtitle.
        return HciUtils.buildPushText(context, false, 0, 0,
                data.connection.getDepartureStop().getLocation().getName(),
                data.connection.getArrivalStop().getLocation().getName(),
                getSubtitle());
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public OnlineImageView.DownloadCompleteListener getImageListener() {
        return null;
    }

    @Override
    public String getArrival() {
        return data.connection.getArrivalStop().getLocation().getName();
    }

    @Override
    public String getSubtitle() {
        // Labels are appended in a fixed order. For example, boardMinutes 5, changeMinutes 0,
        // leaveMinutes 3 and checkOutEnabled false give "date, time, board label, leave label".
        String subtitle = AppUtils.formatDateWithRelative(context, data.connection.getDate(), true, TextStyle.NORMAL) +
                ", " + AppUtils.formatStopTime(context, data.connection.getDepartureStop().getDepartureTime(), false);
        Resources res = this.context.getResources();

        // Each option is included only for a value above zero, so zero or negative minutes add no
        // label.
        if (data.boardMinutes > 0) {
            subtitle = subtitle + ", " + res.getString(de.talnolor.common.R.string.haf_push_reminder_board);
        }

        if (data.changeMinutes > 0) {
            subtitle = subtitle + ", " + res.getString(de.talnolor.common.R.string.haf_push_reminder_change);
        }

        if (data.leaveMinutes > 0) {
            subtitle = subtitle + ", " + res.getString(de.talnolor.common.R.string.haf_push_reminder_leave);
        }

        if (data.checkOutEnabled) {
            subtitle = subtitle + ", " + res.getString(de.talnolor.common.R.string.haf_push_reminder_check_out);
        }

        return subtitle;
    }

    @Override
    public CharSequence getFlagText() {
        return null;
    }

    @Override
    public int getFlagVisibility() {
        return View.GONE;
    }

    @Override
    public CharSequence getOptionsText() {
        return null;
    }

    @Override
    public int getOptionsVisibility() {
        return View.GONE;
    }

    @Override
    public int getBadgeBackground() {
        return 0;
    }

    @Override
    public boolean hasExtraInfo() {
        return false;
    }

    @Override
    public boolean hasMessages() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        // The delete button shows only when PUSH_SUBSCRIPTIONS_SHOW_DELETE_BUTTON is set, and is
        // hidden by default.
        return AppConfig.instance.getBoolean("PUSH_SUBSCRIPTIONS_SHOW_DELETE_BUTTON", false);
    }

    @Override
    public boolean isEditable() {
        // Edit is shown unless REMINDERS_EDIT_ALLOWED is set to false.
        return AppConfig.instance.getBoolean("REMINDERS_EDIT_ALLOWED", true);
    }

    @Override
    public boolean isDetailsEnabled() {
        return true;
    }

    @Override
    public boolean isAlternativesVisible() {
        return false;
    }

    @Override
    public int getRowType() {
        return TYPE_REGULAR;
    }

    @Override
    public boolean isSameItem(PushItem otherItem) {
        if (otherItem != null && otherItem.data instanceof Reminder) {
            Connection connection = ((Reminder) otherItem.data).connection;
            // Matches by the same connection object or by equal checksums; Objects.equals also
            // treats two null checksums as equal.
            return data.connection == connection
                    || Objects.equals(data.connection.getChecksum(), connection.getChecksum());
        } else {
            return false;
        }
    }

    @Override
    public boolean hasSameContent(PushItem otherItem) {
        if (!(otherItem.data instanceof Reminder)) {
            return false;
        } else {
            // Expansion is part of the content, so toggling a row makes the adapter rebind it and
            // flip the expand icon. The subtitle is recomputed on each call, so a change in the
            // date text or in any reminder option counts as changed.
            return Objects.equals(this.getSubtitle(), otherItem.getSubtitle()) &&
                    this.expanded == otherItem.expanded;
        }
    }
}
