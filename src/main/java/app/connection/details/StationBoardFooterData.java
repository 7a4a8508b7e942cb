package app.connection.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.config.messages.MessageContainer;
import app.config.messages.MessageTag;
import app.push.subscription.MessageHolder;
import app.push.subscription.RouteMessage;

/**
 * Lists the messages of a holder that a message container takes in: a message belongs when one
 * of its tags is a tag of the container, and is shown in that tag's format. Without container
 * or holder the list is empty.
 *
 * @param <T> holder of the messages
 */
public class StationBoardFooterData<T extends MessageHolder> extends SectionAdapter<T> {
    public final MessageContainer container;
    public final MessageItemFactory factory;
    /** The matching tag of each part, by position. */
    public List<MessageTag> partTags = new ArrayList<>();

    public StationBoardFooterData(Context context, MessageContainer container, T holder) {
        this(context, container, holder, true);
    }

    public StationBoardFooterData(Context context, MessageContainer container, T holder, boolean showMore) {
        this(context, container, new MessageItemFactory(context, container, showMore), holder, showMore);
    }

    public StationBoardFooterData(Context context, MessageContainer container, MessageItemFactory factory, T holder, boolean showMore) {
        super(context, holder, null);
        this.container = container;
        this.factory = factory != null ? factory : new MessageItemFactory(context, container, showMore);
        this.partsProvider = this::selectParts;
        reload();
    }

    /** The holder's messages that the container takes in, in the holder's order. */
    public synchronized List<RouteMessage> selectParts(MessageHolder holder) {
        List<RouteMessage> parts = new ArrayList<>();
        List<MessageTag> tags = new ArrayList<>();
        if (holder != null && container != null) {
            for (int i = 0; i < holder.getMessageCount(); i++) {
                RouteMessage message = holder.getMessage(i);
                MessageTag tag = message != null ? container.findTag(message) : null;
                if (tag != null) {
                    parts.add(message);
                    tags.add(tag);
                }
            }
        }
        partTags = tags;
        return parts;
    }

    @Override
    public void onReload() {
        notifyDataChanged();
    }

    @Override
    public synchronized View getView(int position, ViewGroup parent) {
        return factory.createView(parts.get(position), partTags.get(position));
    }

    public synchronized int getMessageCount() {
        return parts.size();
    }

    public int getItemCount() {
        return getCount();
    }

    /** The texts of the messages, for the content description: "title: text; ...". */
    public synchronized String getDescription() {
        StringBuilder builder = new StringBuilder();
        for (RouteMessage message : parts) {
            String title = message.getTitle();
            String text = message.getText();
            if (builder.length() > 0) {
                builder.append("; ");
            }
            if (title != null && !title.isEmpty()) {
                builder.append(title);
                if (text != null && !text.isEmpty()) {
                    builder.append(": ");
                }
            }
            if (text != null) {
                builder.append(text);
            }
        }
        return builder.toString();
    }
}
