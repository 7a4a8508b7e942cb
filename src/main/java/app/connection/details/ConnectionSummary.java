/*
 * Builds a compact, icon-based summary of the messages attached to a holder. The parts come from
 * the PartsHolder constructor, which keeps only icon-style messages. Each part then adds a
 * drawable span to summary and its icon id to iconIds. When the part has a description, it also
 * adds a semicolon-terminated entry to contentDescription.
 */
package app.connection.details;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import app.common.BitmapUtils;
import app.config.messages.MessageContainer;
import app.config.messages.MessageTag;
import app.push.subscription.MessageHolder;
import app.push.subscription.RouteMessage;
import app.ui.spans.DrawableSpan;
import app.util.AppUtils;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectionSummary<T extends MessageHolder> extends PartsHolder<T> {

    public final List<Integer> iconIds;
    public SpannableStringBuilder summary;
    public SpannableStringBuilder contentDescription;

    public ConnectionSummary(Context context, MessageContainer container, T messageHolder) {
        super(context, container, messageHolder);
        iconIds = new ArrayList<>();
        summary = new SpannableStringBuilder();
        contentDescription = new SpannableStringBuilder();
        iconIds.clear();

        for (int i = 0; i < parts.size(); i++) {
            RouteMessage part = parts.get(i);

            summary.append(" ");
            // A null container yields no tag, so the part gets only its icon without the
            // display-name text.
            MessageTag tag = (container != null) ? container.findTag(part) : null;

            if (tag != null && tag.format == MessageTag.Format.TEXT_ICON) {
                summary.append(" ")
                        .append(AppUtils.getDisplayName(part))
                        .append(" ");
            }

            int iconId = BitmapUtils.getMessageIconId(context, part);
            // The single space carries the DrawableSpan, so the icon is drawn in place of that
            // character; exclusive bounds keep later appends from joining the span.
            summary.append(" ", new DrawableSpan(context, iconId), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            iconIds.add(iconId);
            CharSequence summary = HciUtils.getMessageDescription(context, part.getStyle(),
                    AppUtils.getDisplayName(part), false);
            // Parts with an empty description add nothing here, so contentDescription can hold
            // fewer entries than iconIds.
            if (!TextUtils.isEmpty(summary)) {
                contentDescription.append(summary);
                contentDescription.append(";");
            }
        }

    }
}
