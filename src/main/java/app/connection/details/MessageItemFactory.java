package app.connection.details;

import android.content.Context;

import app.config.messages.MessageContainer;
import app.ui.view.MessageViewFactory;

/**
 * Builds the views of the messages of one message container, each in the format of the
 * container's tag that matches it.
 */
public class MessageItemFactory extends MessageViewFactory {
    public final MessageContainer container;

    public MessageItemFactory(Context context, MessageContainer container) {
        this(context, container, false);
    }

    public MessageItemFactory(Context context, MessageContainer container, boolean showMore) {
        super(context, showMore);
        this.container = container;
    }
}
