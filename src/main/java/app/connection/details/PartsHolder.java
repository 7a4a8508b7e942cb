/*
 * Base for objects that need the icon-displayable messages of a holder. The constructor runs
 * FilteredPartBuilder once and keeps the resulting parts for subclasses such as ConnectionSummary.
 */
package app.connection.details;

import android.content.Context;

import app.config.messages.MessageContainer;
import app.config.messages.MessageTag;
import app.push.subscription.MessageHolder;
import app.push.subscription.RouteMessage;

import java.util.Iterator;
import java.util.List;

public abstract class PartsHolder<T extends MessageHolder> {
    public final List<RouteMessage> parts;
    public final Context context;

    public PartsHolder(Context context, MessageContainer container, T messageHolder) {
        this.context = context;
        // Parts are computed once here and no method in this class recomputes them.
        PartListBuilder partListBuilder = new FilteredPartBuilder(context, container);
        parts = partListBuilder.getParts(messageHolder);
    }

    /**
     * Builder class to extend PartListBuilder's getParts where we want to keep only icon items.
     */
    public static class FilteredPartBuilder extends PartListBuilder {
        public FilteredPartBuilder(Context ctx, MessageContainer container) {
            super(ctx, container);
        }

        @Override
        public synchronized List<RouteMessage> getParts(MessageHolder holder) {
            // Starts from the grouped, sorted list and removes in place, so the order from
            // PartListBuilder is kept.
            List<RouteMessage> result = super.getParts(holder);

            MessageContainer mc = messageContainer;
            // only proceed if we have a messageContainer.
            if (mc != null && holder != null) {
                for (Iterator<RouteMessage> iterator = result.iterator(); iterator.hasNext(); ) {
                    RouteMessage message = iterator.next();
                    MessageTag tag = mc.findTag(message);
                    // A part whose tag is not found is kept; only the group entries can be such
                    // parts, since plain messages without a tag never reach the list.
                    if (tag != null) {
                        if (tag.format != MessageTag.Format.ICON
                                && tag.format != MessageTag.Format.TEXT_ICON) {
                            iterator.remove();
                        }
                    }
                }
            }
            return result;
        }
    }
}
