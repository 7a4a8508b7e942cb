/*
 * Collects the messages reachable from a holder and turns them into a sorted list of display
 * parts. getParts walks the holder, and through ItemContainer all nested items, breadth-first. It
 * drops duplicate messages and messages whose tag the container cannot find. COMBINED and
 * ATTRIBUTE_COMBINED messages are folded into one AttributedMessage each. Both groups and the
 * final list are ordered by PartComparator: severity first, then tag position in the container.
 */
package app.connection.details;

import android.content.Context;

import app.config.messages.MessageContainer;
import app.config.messages.MessageTag;
import app.push.subscription.ItemContainer;
import app.push.subscription.MessageHolder;
import app.push.subscription.RouteMessage;
import app.display.AttributedMessage;
import app.display.MessageDelegate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builder class to get a list of parts/messages
 */
public class PartListBuilder implements SectionAdapter.PartsProvider {
    /**
     * When null, getParts returns an empty list; PartComparator also reads its tags.
     */
    public MessageContainer messageContainer;
    public PartComparator comparator;

    public PartListBuilder(Context ctx, MessageContainer container) {
        comparator = new PartComparator();
        messageContainer = container;
    }

    @Override
    public synchronized List<RouteMessage> getParts(MessageHolder holder) {
        List<RouteMessage> result = new ArrayList<>();
        // only proceed if we have a messageContainer.
        if (messageContainer != null && holder != null) {
            List<MessageDelegate> messages = new ArrayList<>();
            // Build list of all applicable messages
            ArrayDeque<MessageHolder> queue = new ArrayDeque<>(128);
            queue.add(holder);
            MessageHolder parent;
            while (!queue.isEmpty()) {
                parent = queue.poll();
                if (parent != null) {
                    for (int i = 0; i < parent.getMessageCount(); i++) {
                        if (parent.getMessage(i) != null) {
                            MessageDelegate md = new MessageDelegate(
                                    parent.getMessage(i));
                            // contains relies on MessageDelegate.equals, so a message reachable
                            // from several holders is kept once.
                            if (!messages.contains(md)) {
                                messages.add(md);
                            }
                        }
                    }
                    if (parent instanceof ItemContainer) {
                        queue.addAll(((ItemContainer) parent).getItems2());
                    }
                }
            }

            // Combined messages container
            AttributedMessage systemDelayContainer = new AttributedMessage();

            // Attribute container
            AttributedMessage attributeContainer = new AttributedMessage();
            attributeContainer.key = "attr_info";

            // Iterate over messages
            int combinedMessageCount = 0;
            int attributeCombinedCount = 0;
            // Messages whose tag is not found are skipped and appear nowhere in the result.
            for (int i = 0; i < messages.size(); i++) {
                RouteMessage message = messages.get(i);
                MessageTag tag = messageContainer.findTag(message);
                if (tag != null) {
                    if (MessageTag.Format.COMBINED.equals(tag.format)) {
                        // A group joins result only with its first member, so it appears once
                        // however many messages it absorbs; for example, three COMBINED messages
                        // give one entry holding three parts.
                        if (++combinedMessageCount == 1) {
                            result.add(systemDelayContainer);
                        }
                        systemDelayContainer.parts.add(message);
                    } else if (MessageTag.Format.ATTRIBUTE_COMBINED.equals(tag.format)) {
                        if (++attributeCombinedCount == 1) {
                            result.add(attributeContainer);
                        }
                        attributeContainer.parts.add(message);
                    } else {
                        result.add(message);
                    }
                }
            }

            if (systemDelayContainer.parts != null) {
                Collections.sort(systemDelayContainer.parts,
                        comparator);
            }
            if (attributeContainer.parts != null) {
                Collections.sort(attributeContainer.parts,
                        comparator);
            }
            // Groups are placed by how the comparator ranks the AttributedMessage itself, not by
            // the rank of their members.
            Collections.sort(result, comparator);
        }
        return result;
    }

    public class PartComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            RouteMessage m1 = (RouteMessage) object1;
            RouteMessage m2 = (RouteMessage) object2;
            // Lower severity values sort first; for example, severities 1 and 3 give -2, so the
            // first message precedes the second.
            int result = m1.getSeverity() - m2.getSeverity();
            if (result == 0) {
                List<MessageTag> tags = messageContainer.tags;
                // compare positions in tags.
                MessageTag t1 = messageContainer.findTag(m1);
                MessageTag t2 = messageContainer.findTag(m2);
                // Ties fall back to each tag's index in messageContainer.tags, so configuration
                // order decides; indexOf gives -1 for a tag not in the list, which sorts ahead of
                // listed tags.
                int i1 = tags.indexOf(t1);
                int i2 = tags.indexOf(t2);
                result = i1 - i2;
            }
            return result;
        }
    }
}
