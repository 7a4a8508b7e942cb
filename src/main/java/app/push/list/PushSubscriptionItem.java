/*
 * Adapts one push subscription for a list row: its texts, icon, badge, options and which buttons
 * or details apply. Much of the behaviour depends on the subscription type number and on boolean
 * keys in the app configuration. hasSameContent and isSameItem support list diffing. Identity is
 * the subscription id, and content is the flag text, badge, subtitle and expanded state.
 */
package app.push.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.common.ProfileTitleProvider;
import app.core.AppConfig;
import app.core.ConfigBase;
import app.hci.util.HciUtils;
import app.push.subscription.PushSubscription;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.ui.view.OnlineImageView;
import de.talnolor.ui.view.OptionDescriptionView;

import java.util.Objects;

/**
 * List item for a push subscription.
 */
public class PushSubscriptionItem extends PushItem<PushSubscription> {

    public Context context;

    public PushSubscriptionItem(Context c, PushSubscription item) {
        super(item);
        context = c;
    }

    @Override
    public boolean hasExtraInfo() {
        // Extra info exists when the subscription has at least one time.
        return data.getTimeCount() > 0;
    }

    @Override
    public String getTitle() {
        // Type 4 items hold their region's name as title. getArrival returns an empty string for
        // them.
        return data.getTitle();
    }

    @Override
    public CharSequence getFlagText() {
        return AppUtils.getCheckedOptionNames(context, data);
    }

    @Override
    public int getFlagVisibility() {
        // Visible only for type 3 with at least one checked option name; the names are computed
        // again here rather than reused from getFlagText.
        return (data.getType() != 3 || AppUtils.getCheckedOptionNames(context, data).isEmpty()) ? View.GONE : View.VISIBLE;
    }

    @Override
    public Drawable getImage() {
        // Type 3 gets the interval drawable, and every other type gets the connection drawable.
        return data.getType() != 3 ? androidx.core.content.ContextCompat.getDrawable(context, R.drawable.haf_ic_connection) : androidx.core.content.ContextCompat.getDrawable(context, R.drawable.haf_ic_push_interval);
    }

    @Override
    public String getContentDescription() {
        // Built from getTitle, getArrival and getSubtitle, so it follows their type rules, such as
        // the empty arrival for type 4.
        return HciUtils.buildPushText(context, false, data.countDueTimes(), data.getTimeCount(), getTitle(), getArrival(), getSubtitle());
    }

    @Override
    public int getBadgeBackground() {
        // Unread badge when any time is due. The read badge applies when times exist but none is
        // due and the config key allows it (default true); otherwise 0 means no background.
        // Example: 2 times, 0 due and the key unset give the read badge.
        if (data.countDueTimes() > 0)
            return R.drawable.haf_ic_push_badge_unread;
        else if (data.getTimeCount() > 0 && ConfigBase.instance.getBoolean("PUSH_SHOW_BADGE_FOR_READ_MESSAGE", true))
            return R.drawable.haf_ic_push_badge_read;
        return 0;
    }

    @Override
    public CharSequence getOptionsText() {
        return OptionDescriptionView.getDescriptionText(new ProfileTitleProvider(context, data.getRequest()), context.getResources());
    }

    @Override
    public int getOptionsVisibility() {
        // Options apply only to type 3; their visibility then comes from the profile of the
        // subscription's request.
        return data.getType() == 3 ? OptionDescriptionView.getDescriptionVisibility(new ProfileTitleProvider(context, data.getRequest())) : View.GONE;
    }

    @Override
    public OnlineImageView.DownloadCompleteListener getImageListener() {
        // These rows supply no download listener and no image URL.
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getArrival() {
        return data.getType() == 4 ? "" : data.getDisplayName();
    }

    @Override
    public String getSubtitle() {
        return AppUtils.getSubscriptionSummary(context, data);
    }

    @Override
    public int getRowType() {
        // All subscription rows share row type 0.
        return 0;
    }

    @Override
    public boolean hasSameContent(PushItem item) {
        if (!(item.data instanceof PushSubscription))
            return false;
        // Only these four values are compared, so a change in title, arrival or options alone
        // counts as unchanged content.
        return Objects.equals(getFlagText(), item.getFlagText()) && Objects.equals(getBadgeBackground(), item.getBadgeBackground()) && Objects.equals(getSubtitle(), item.getSubtitle()) && expanded == item.expanded;
    }

    @Override
    public boolean isSameItem(PushItem item) {
        // Identity is the PushSubscription id, and a null item never matches. data.getId() must not be
        // null.
        return item != null && item.data instanceof PushSubscription && data.getId().equals(((PushSubscription) item.data).getId());
    }

    @Override
    public boolean isAlternativesVisible() {
        // Alternatives apply only to type 2, and are then shown unless the config key turns them
        // off.
        if (data.getType() != 2)
            return false;
        return AppConfig.instance.getBoolean("PUSH_SUBSCRIPTIONS_SHOW_ALTERNATIVES_BUTTON", true);
    }

    @Override
    public boolean isDeletable() {
        // Deletion stays off unless configuration turns it on.
        return AppConfig.instance.getBoolean("PUSH_SUBSCRIPTIONS_SHOW_DELETE_BUTTON", false);
    }

    @Override
    public boolean isDetailsEnabled() {
        // Details open for types 2 and 3 only.
        return data.getType() == 2 || data.getType() == 3;
    }

    @Override
    public boolean isEditable() {
        // Editing of type 2 items can be disabled by configuration.
        return data.getType() != 2 || !AppConfig.instance.isEditingRestricted();
    }

    @Override
    public boolean hasMessages() {
        // Reports messages for every subscription, whatever it holds.
        return true;
    }
}
