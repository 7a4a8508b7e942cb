package app.config.messages;

import app.push.subscription.RouteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Mapping of one message container
 */
public class MessageContainer {

    public String name;

    public List<MessageTag> tags = new ArrayList<MessageTag>();

    /**
     * Find the message tag for the given message.
     * Goes trough all tags and return the first matching tag.
     */
    public MessageTag findTag(RouteMessage message) {
        Set<String> messageTags = message.getTags();

        // A message without tags matches nothing, even if this container has tags.
        if (messageTags == null || messageTags.isEmpty()) {
            return null;
        }

        // Order of tags decides the result when a message carries several matching keys.
        for (MessageTag tag : tags) {
            if (messageTags.contains(tag.key)) {
                return tag;
            }
        }

        return null;
    }


    /**
     * state is 1 after construction; MessageMapping sets it to -1 when the container is stored,
     * and any other value makes that step throw.
     */
    public static class Builder {

        public MessageContainer container;
        // 1: name set, -1: already built
        public int state;

        public Builder(String name) {
            this.container = new MessageContainer();

            if (name == null) {
                throw new IllegalArgumentException("name must not be null");
            }

            container.name = name;
            state = 1;
        }

    }
}
