/*
 * Presents one RSS item in a list row: date text, an icon with fallbacks, a badge, the title and
 * an HTML description. The static bind fills an inflated row and skips any child view the layout
 * lacks; a row click calls NewsActions to open the item dialog. When the image view finishes a
 * download, the icon is cached as PNG bytes in the item image and saved through the store. Later
 * getIcon calls then return the stored bytes directly.
 */
package app.news.channel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import app.common.BitmapUtils;
import app.common.TextStyle;
import app.common.ViewUtilsKt;
import app.rss.storage.RssImage;
import app.rss.storage.RssItem;
import app.rss.storage.RssStore;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.ui.view.OnlineImageView;

import androidx.core.content.ContextCompat;

public class NewsItemModel {
    public final RssItem item;
    public final Context context;
    public boolean useDefaultIcon = true;

    /**
     * Both arguments are required, so a null fails at construction rather than during binding.
     */
    public NewsItemModel(Context context, RssItem item) {
        if (context == null) {
            throw new IllegalArgumentException("Cannot create model without context");
        }
        if (item == null) {
            throw new IllegalArgumentException("Cannot create model for null RssItem.");
        }
        this.context = context;
        this.item = item;
    }

    public CharSequence getDateText() {
        // Items without a positive publication time get no date text, so the later pubDate checks
        // always pass.
        if (item.pubDate <= 0) return null;
        return context.getString(
                R.string.haf_news_datetime_format,
                item.pubDate > 0 ? AppUtils.formatDateWithRelative(context, item.getDate(), true, TextStyle.NORMAL) : null,
                item.pubDate > 0 ? AppUtils.formatTime(context, item.getDate()) : null
        );
    }

    /**
     * Order of lookup: the item's own bytes, then the channel image if useDefaultIcon is set, then
     * the generic RSS drawable when the channel image yields null. With useDefaultIcon false and
     * no item bytes, the result is null.
     */
    public Drawable getIcon() {
        RssImage image = item.image;
        if (image.data != null) {
            return image.toDrawable();
        }
        if (useDefaultIcon) {
            Drawable channelIcon = item.channel.image.toDrawable();
            return channelIcon == null ? ContextCompat.getDrawable(context, de.talnolor.android.R.drawable.haf_ic_rss) : channelIcon;
        }
        return null;
    }

    public boolean isNew() {
        return item.isRead();
    }

    public void cacheIcon(Drawable drawable) {
        if (drawable != null) {
            item.getImage().setData(BitmapUtils.drawableToPngBytes(drawable));
            // Saved through saveChannelImage but keyed by the item id.
            new RssStore(context).saveChannelImage(item.getImage(), item.getId());
        }
    }

    public static void bind(final View v, NewsItemModel model) {
        View container = v.findViewById(R.id.news_item_container);
        if (container != null) {
            // The instance is looked up at click time, so NewsActions must be created before the
            // row is tapped.
            container.setOnClickListener(v1 -> NewsActions.getInstance().unsubscribe(model));
        }

        OnlineImageView imageView = v.findViewById(R.id.news_item_image);
        if (imageView != null) {
            // The background colour marks whether any icon, fallbacks included, is available.
            if (model.getIcon() == null) {
                imageView.setBackgroundResource(R.color.online_image_background_missing);
            } else {
                imageView.setBackgroundResource(R.color.online_image_background);
            }
            imageView.setImageDrawable(model.getIcon());
            // The icon is cached first, so the getIcon check below already sees the stored bytes.
            imageView.setDownloadCompleteListener(icon -> {
                model.cacheIcon(icon);
                if (model.getIcon() != null) {
                    imageView.setBackgroundResource(R.color.online_image_background);
                } else {
                    imageView.setBackgroundResource(R.color.online_image_background_missing);
                }
            });
            // Passes null as the URL for items whose bytes are already stored.
            imageView.setImageUrl(model.item.image.data == null ? model.item.image.url : null);
        }

        TextView badge = v.findViewById(R.id.new_messages_badge);
        if (badge != null) {
            // The unread drawable and text appear when isNew() is false; when it is true the badge
            // is cleared and hidden.
            badge.setBackgroundResource(model.isNew() ? 0 : de.talnolor.android.R.drawable.haf_ic_push_badge_unread);
            if (model.isNew()) {
                badge.setText(null);
            } else {
                badge.setText(R.string.haf_push_badge_text);
            }
            ViewUtilsKt.setVisibleSimple(
                    badge,
                    !model.isNew()
            );
        }

        ViewUtilsKt.setTextIfPresent(
                v.findViewById(R.id.text_title_lines),
                model.item.title
        );

        // A null date text leaves the published view empty.
        CharSequence dateText = model.getDateText();

        TextView tvPublished = v.findViewById(R.id.news_item_published);
        if (tvPublished != null) {
            tvPublished.setText(dateText);
        }

        Spanned desc = Html.fromHtml(model.item.description);

        TextView tvDescription = v.findViewById(R.id.news_item_description);
        if (tvDescription != null) {
            tvDescription.setText(desc);
        }
    }
}
