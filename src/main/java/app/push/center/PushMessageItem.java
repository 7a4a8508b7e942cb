/*
 * Holds one entry of the push message list: an icon, an optional fixed text, a time, an HTML
 * label, an importance flag and an optional action. Entries sort with important ones first and,
 * within each group, by the larger getMinutes value of their time first. getDescription falls back
 * to a formatted date and time when no fixed text is set.
 */
package app.push.center;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import app.common.TextStyle;
import app.push.subscription.TalnolorDateTime;
import app.util.AppUtils;

public class PushMessageItem implements Comparable {
    public Context context;

    public Drawable icon;
    public String customText;
    public TalnolorDateTime connectionPart;
    public String htmlText;
    public boolean important;
    public ActionCallback action;

    public PushMessageItem(Context context) {
        this.context = context;
    }

    /**
     * Shallow copy: the new item shares the same context, icon, time and action objects as the
     * source.
     */
    public static PushMessageItem copyOf(PushMessageItem source) {
        PushMessageItem copy = new PushMessageItem(source.context);
        copy.icon = source.icon;
        copy.customText = source.customText;
        copy.connectionPart = source.connectionPart;
        copy.htmlText = source.htmlText;
        copy.important = source.important;
        copy.action = source.action;
        return copy;
    }

    public String getDescription() {
        if (customText == null) {
            // With no custom text the description is built from connectionPart, so connectionPart
            // must be set here.
            return AppUtils.formatDateWithRelative(context, connectionPart, true, TextStyle.NORMAL) + ", " + AppUtils.formatTime(context, connectionPart);
        } else {
            return customText;
        }
    }

    /**
     * Returns this so it can be chained right after the constructor.
     */
    public PushMessageItem setImportant(boolean important) {
        this.important = important;
        return this;
    }

    public interface ActionCallback {
        void onAction();
    }

    @Override
    public int compareTo(Object other) {
        PushMessageItem oth = (PushMessageItem) other;
        if (important && !oth.important) {
            return -1;
        } else if (!important && oth.important) {
            return 1;
        } else {
            // Descending by minutes: for this at 600 and other at 480 the result is 480 - 600 =
            // -120, so this item sorts ahead.
            return oth.connectionPart.getMinutes() - connectionPart.getMinutes();
        }
    }

    public Spanned getSpannedHtml() {
        return Html.fromHtml(htmlText);
    }

    public void runAction() {
        // A null action makes a tap do nothing.
        if (action != null) {
            action.onAction();
        }
    }
}
