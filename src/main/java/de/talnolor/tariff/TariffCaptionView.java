/*
 * Header view for a group of tariffs. It inflates the simple or normal caption layout depending on
 * the configured tariff layout mode, then shows a caption text, a group icon looked up by name, a
 * description, and icons for the messages filtered by a named message container. Views missing
 * from the chosen layout come back null from findViewById, so most setters check before use.
 */
package de.talnolor.tariff;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.messages.MessageContainer;
import app.config.messages.MessageMapping;
import app.config.messages.MessageTag;
import app.push.subscription.MessageHolder;
import app.push.subscription.RouteMessage;
import app.core.text.MessageTextUtils;
import app.connection.details.PartsHolder;
import app.ui.spans.DrawableSpan;
import app.common.BitmapUtils;
import app.common.ViewUtilsKt;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;
import de.talnolor.ui.view.TextViewWithIcons;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Caption view of a tariff set.
 */
public class TariffCaptionView extends FrameLayout {

    public TextViewWithIcons messageView;
    public ImageView groupIconView;
    public TextView descriptionView;
    public View topDivider;
    public View bottomDivider;

    public TariffCaptionView(Context context) {
        super(context);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The choice is made once, at construction, from the global layout mode; a later mode
        // change does not affect existing captions.
        final int tariffLayout;
        if (MainConfig.INSTANCE.getTariffLayoutMode() == MainConfig.TariffLayoutMode.SIMPLE) {
            tariffLayout = R.layout.haf_view_tariff_caption_simple;
        } else {
            tariffLayout = R.layout.haf_view_tariff_caption;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(tariffLayout, this, true);

        messageView = findViewById(R.id.textWithMessagingIcons);
        groupIconView = findViewById(de.talnolor.common.R.id.image_tariffgroup_icon);
        descriptionView = findViewById(de.talnolor.common.R.id.text_tariff_group_desc);
        topDivider = findViewById(R.id.divider_top_tariff_caption_simple);
        bottomDivider = findViewById(R.id.divider_bottom_tariff_caption_simple);
    }

    public void setCaptionText(CharSequence text) {
        // The caption container is hidden for null or empty text. Null text leaves the old text in
        // place, while empty text is still set.
        ViewUtilsKt.setVisibleSimple(this.findViewById(de.talnolor.common.R.id.container_tariff_caption), !TextUtils.isEmpty(text));
        if (messageView != null && text != null) {
            messageView.setText(text);
        }
    }

    public void setIcon(String iconCode) {
        if (iconCode == null) {
            return;
        }

        // Builds a drawable name from the code, so "S1" looks up "haf_s1". Locale.ROOT keeps the
        // lowercasing independent of the device language.
        String iconName = "haf_" + iconCode.toLowerCase(Locale.ROOT);
        int iconResId = getContext().getResources().getIdentifier(iconName, "drawable", getContext().getPackageName());

        // getIdentifier returns 0 when no such drawable exists; the icon view is then left
        // unchanged and not made visible.
        if (iconResId > 0) {
            ViewUtilsKt.setVisibleSimple(groupIconView, true);
            groupIconView.setImageResource(iconResId);
        }
    }

    public void setMessages(MessageHolder messageHolder) {
        // Does nothing when the layout has no message view.
        if (messageView != null) {

            Context context = getContext();
            MessageMapping messageMapping = MessageMapping.getInstance(getContext());

            MessageContainer container = messageMapping.containers.get("TariffDetailsFareSetHeaderInfo");

            // Only messages that the "TariffDetailsFareSetHeaderInfo" container lets through are
            // shown, in the order returned.
            List<RouteMessage> messages = new PartsHolder.FilteredPartBuilder(context, container).getParts(messageHolder);
            List<Integer> icons = new ArrayList<>();

            SpannableStringBuilder messageSpanBuilder = new SpannableStringBuilder();
            SpannableStringBuilder descriptionSpanBuilder = new SpannableStringBuilder();

            icons.clear();
            for (int i = 0; i < messages.size(); i++) {
                RouteMessage message = messages.get(i);
                messageSpanBuilder.append(" ");
                MessageTag tag = container != null ? container.findTag(message) : null;
                // For a tag with the TEXT_ICON format, the message's display name, padded with
                // spaces, goes into the span text before its icon.
                if (tag != null && tag.format == MessageTag.Format.TEXT_ICON) {
                    messageSpanBuilder.append(" ").append(MessageTextUtils.getDisplayName(message)).append(" ");
                }

                // Each message contributes exactly one icon id, so the icon list has the same
                // length and order as the filtered messages.
                int iconResId = (BitmapUtils.getMessageIconId(context, message));
                messageSpanBuilder.append(" ",
                    new DrawableSpan(context, iconResId),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                icons.add(iconResId);
                //get description of message
                CharSequence description = HciUtils.getMessageDescription(context, message.getStyle(), MessageTextUtils.getDisplayName(message), false);
                // Non-empty descriptions are joined with a trailing ';' each, for example "A;B;".
                if (!TextUtils.isEmpty(description)) {
                    descriptionSpanBuilder.append(description);
                    descriptionSpanBuilder.append(";");
                }
            }

            // The view gets the collected icon ids; an empty message list gives it an empty list.
            messageView.setIconsByResIds(icons);
        }
    }

    public void setTextAppearance(int style) {
        if (messageView != null) {
            // Calls the View.setTextAppearance(int) overload, which takes only a style resource.
            messageView.setTextAppearance(style);
        }
    }

    public void setTextDescription(String description) {
        // Null or empty input leaves the description view's text and visibility unchanged.
        if (description == null || description.isEmpty()) {
            return;
        }
        descriptionView.setText(description);
        ViewUtilsKt.setVisibleSimple(descriptionView, true);
    }
}
