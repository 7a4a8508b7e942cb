/*
 * Shows one news channel item as a row. init inflates the row layout, and setViewModel binds
 * title, description, icon, new-messages badge and an alarm button to the item, observing its
 * LiveData fields through the given LifecycleOwner. Row clicks subscribe to the channel through
 * NewsActions, alarm clicks start the subscription flow, and a finished icon download is stored
 * back on the item. Each view lookup is null-checked, so a layout without one of the ids still
 * binds the rest.
 */
package de.talnolor.ui.news.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.http.PushUtils;
import app.util.AppUtils;
import app.news.channel.NewsActions;
import app.news.channel.NewsChannelItem;
import app.news.channel.SubscribeStarter;
import app.common.ViewUtilsKt;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;
import de.talnolor.ui.view.OnlineImageView;

import androidx.lifecycle.LifecycleOwner;

public class NewsFeedView extends LinearLayout {

    public NewsFeedView(Context context) {
        super(context);
        init();
    }

    public NewsFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflated with attachToRoot false and then added explicitly, so the inflated root becomes
        // a child of this layout.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.haf_view_news_feed, this, false));
    }

    /**
     * Static, so the listener holds only the item and not this view; NewsActions is looked up at
     * click time rather than at bind time.
     */
    private static View.OnClickListener alarmClickListener(final NewsChannelItem item) {
        return view -> {
            NewsActions actions = NewsActions.getInstance();
            // An empty push id sends the click through PushUtils.confirmUserAgreement with a
            // SubscribeStarter. A non-empty id starts the subscribe task directly.
            if (item.channel.getPushId().length() == 0) {
                PushUtils.confirmUserAgreement(actions.app.getContext(), new SubscribeStarter(actions, item));
            } else {
                actions.new SubscribeTask(item, null).execute();
            }
        };
    }


    private static View.OnClickListener onContentClick(final NewsChannelItem item) {
        return view -> NewsActions.getInstance().subscribe(item.channel);
    }

    /**
     * Runs when OnlineImageView reports a finished download: the drawable is saved on the item
     * first, and the background is then picked from the item's icon as it stands after saving.
     */
    private void onImageLoaded(NewsChannelItem item, OnlineImageView imageView, Drawable drawable) {
        item.saveIcon(drawable);
        if (item.getIcon() != null) {
            imageView.setBackgroundResource(de.talnolor.common.R.color.online_image_background);
        } else {
            imageView.setBackgroundResource(de.talnolor.common.R.color.online_image_background_missing);
        }
    }

    public void setViewModel(LifecycleOwner lifecycleOwner, final NewsChannelItem item) {
        View mainContentView = findViewById(de.talnolor.common.R.id.news_feed_view_container);
        if (mainContentView != null) {
            // A pending item gets the plain content background and no click handling;
            // setClickable(false) is needed because setOnClickListener(null) alone leaves the view
            // clickable.
            mainContentView.setBackgroundResource(item.pending ? de.talnolor.common.R.drawable.haf_background_content : de.talnolor.common.R.drawable.haf_selectable_item_background);

            if (!item.pending) {
                mainContentView.setOnClickListener(onContentClick(item));
            } else {
                mainContentView.setOnClickListener(null);
                mainContentView.setClickable(false);
            }
        }

        OnlineImageView imageView = findViewById(de.talnolor.common.R.id.news_feed_view_image);
        if (imageView != null) {
            // The background reflects any icon already cached on the item before loading starts,
            // using the same two colors as onImageLoaded.
            if (item.getIcon() != null) {
                imageView.setBackgroundResource(de.talnolor.common.R.color.online_image_background);
            } else {
                imageView.setBackgroundResource(de.talnolor.common.R.color.online_image_background_missing);
            }
            imageView.setImageDrawable(item.getIcon());
            // The listener is installed before setImageUrl, so the load requested there already
            // has a listener to report to; the URL passed is item.getName().
            imageView.setDownloadCompleteListener((drawable) -> onImageLoaded(item, imageView, drawable));
            imageView.setImageUrl(item.getName());
        }

        View contentView = findViewById(de.talnolor.common.R.id.news_feed_view_content);
        if (contentView != null) {
            // Observers are bound to lifecycleOwner, so the content description follows later
            // changes to item.description until that owner is destroyed.
            item.description.observe(lifecycleOwner, contentView::setContentDescription);
        }

        ViewUtilsKt.setTextIfPresent(findViewById(de.talnolor.common.R.id.news_feed_view_title), item.channel.title);
        TextView descriptionView = findViewById(de.talnolor.common.R.id.news_feed_view_description);
        if (descriptionView != null) {
            descriptionView.setText(item.channel.description);
        }
        // Hidden when the channel description is null or empty.
        ViewUtilsKt.setVisibleSimple(descriptionView, item.channel.description != null && !item.channel.description.isEmpty());
        ViewUtilsKt.setVisibleSimple(findViewById(de.talnolor.common.R.id.new_channel_messages_badge), item.channel.hasNewMessages);

        View alarmView = findViewById(de.talnolor.common.R.id.news_feed_view_alarm);
        if (alarmView != null) {
            item.title.observe(lifecycleOwner, alarmView::setContentDescription);
            alarmView.setOnClickListener(alarmClickListener(item));
            // Visible only for subscribable channels and only when MainConfig reports push flag
            // 16.
            ViewUtilsKt.setVisibleSimple(alarmView, item.channel.subscribable && MainConfig.instance.hasPushFlag(16));
            // A null loading value leaves the enabled state unchanged; true disables the button.
            item.loading.observe(lifecycleOwner, (loading) -> {
                if (loading != null) {
                    alarmView.setEnabled(!loading);
                }
            });

            AppUtils.bindSelected(alarmView, lifecycleOwner, item.subscribed);
        }
    }
}
