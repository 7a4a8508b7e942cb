/*
 * Holds one route message read back from storage and filled through the nested Builder, which
 * writes straight into its fields and refuses every further call once build has run. The
 * RouteMessage accessors read fields under other names: id from head, title from id, link from
 * lead, type from priority, line count from color and priority from the size of urls. Category and
 * icon name both return type. Link and line lookups index urls and urlTexts, which start empty and
 * have no Builder setter.
 */
package app.push.subscription.display;

import app.push.subscription.Identifier;
import app.push.subscription.RouteMessage;

import de.talnolor.data.TalnolorDataTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A message (remark) read back from stored JSON, built with its Builder. The stored fields are
 * the ones ConnectionJson writes; location, severity and style are not stored.
 */
public class MessageData implements RouteMessage {
    public String type;
    public String head;
    public String lead;
    public String text;
    public String id;
    public String reference;
    public int priority;
    public boolean global;
    public int color;
    /**
     * getLinkAt(i) and getLine(i) read entry i of these two lists, so a link and its text share an
     * index; an index outside a list throws IndexOutOfBoundsException.
     */
    public List<String> urls = new ArrayList<>();
    public List<String> urlTexts = new ArrayList<>();
    /**
     * Keeps tags in the order first added and drops duplicates, so adding the same tag twice
     * leaves one entry.
     */
    public final Set<String> tags = new LinkedHashSet<>();

    @Override
    public String getIconName() {
        return type;
    }

    @Override
    public String getId() {
        return head;
    }

    @Override
    public String getLink() {
        return lead;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getTitle() {
        return id;
    }

    @Override
    public String getSummary() {
        return reference;
    }

    @Override
    public String getCategory() {
        return type;
    }

    @Override
    public int getType() {
        return priority;
    }

    /**
     * The number of links.
     */
    @Override
    public int getPriority() {
        return urls.size();
    }

    @Override
    public String getLinkAt(int i) {
        return urls.get(i);
    }

    @Override
    public String getLine(int i) {
        return urlTexts.get(i);
    }

    @Override
    public boolean isImportant() {
        return global;
    }

    @Override
    public int getLineCount() {
        return color;
    }

    @Override
    public Set<String> getTags() {
        // Callers get a read-only view that still shows tags added later; trying to change it
        // throws UnsupportedOperationException.
        return Collections.unmodifiableSet(tags);
    }

    @Override
    public Identifier getLocation() {
        return null;
    }

    @Override
    public int getSeverity() {
        return 0;
    }

    @Override
    public TalnolorDataTypes.MessageStyleType getStyle() {
        return null;
    }

    /**
     * Fills a message field by field; a message can be built once.
     */
    public static class Builder {
        public final MessageData message = new MessageData();
        /**
         * Set by build; from then on check makes every setter, addTag and a second build throw
         * IllegalStateException.
         */
        public boolean built;

        public void check() {
            if (built) {
                throw new IllegalStateException("instance already built");
            }
        }

        public Builder setType(String type) {
            check();
            message.type = type;
            return this;
        }

        public Builder setHead(String head) {
            check();
            message.head = head;
            return this;
        }

        public Builder setLead(String lead) {
            check();
            message.lead = lead;
            return this;
        }

        public Builder setText(String text) {
            check();
            message.text = text;
            return this;
        }

        public Builder setId(String id) {
            check();
            message.id = id;
            return this;
        }

        public Builder setReference(String reference) {
            check();
            message.reference = reference;
            return this;
        }

        public Builder setPriority(int priority) {
            check();
            message.priority = priority;
            return this;
        }

        public Builder setGlobal(boolean global) {
            check();
            message.global = global;
            return this;
        }

        public Builder setColor(int color) {
            check();
            message.color = color;
            return this;
        }

        public Builder addTag(String tag) {
            check();
            message.tags.add(tag);
            return this;
        }

        public MessageData build() {
            check();
            // Marked built before returning, so a second call fails instead of handing out the
            // same message again.
            built = true;
            return message;
        }
    }
}
