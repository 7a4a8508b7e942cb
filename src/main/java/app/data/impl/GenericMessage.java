package app.data.impl;

import app.push.subscription.Identifier;
import app.push.subscription.RouteMessage;

import de.talnolor.data.TalnolorDataTypes;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A message read from a server answer or the offline plan: remark, HIM or traffic message. The
 * getters answer by RouteMessage's names as the JSON writer (ConnectionJson) reads them: getId is
 * the headline, getLink the lead, getTitle the id, getSummary the reference's name, getType the
 * priority and getLineCount the text colour. Such a message carries no links.
 */
public class GenericMessage implements RouteMessage {
    public String id;
    public String headline;
    public String lead;
    public String text;
    public String category;
    public String icon;
    public int priority;
    public boolean highlighted;
    /** The first stop (index) the message applies to, or -1 for all. */
    public int fromIndex = -1;
    public TalnolorDataTypes.MessageStyleType style;
    public int sort;
    public int color;
    /** The location (journey or stop) the message refers to, null for none. */
    public Identifier reference;
    /** The name of the location the message refers to. */
    public String referenceName;
    public final Set<String> tags = new LinkedHashSet<>();

    @Override
    public String getId() {
        return headline;
    }

    @Override
    public String getIconName() {
        return icon;
    }

    @Override
    public String getLine(int i) {
        throw new IndexOutOfBoundsException("message has no links: " + i);
    }

    @Override
    public int getLineCount() {
        return color;
    }

    @Override
    public String getLink() {
        return lead;
    }

    @Override
    public String getLinkAt(int i) {
        throw new IndexOutOfBoundsException("message has no links: " + i);
    }

    @Override
    public Identifier getLocation() {
        return reference;
    }

    /** The number of links: none. */
    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getSeverity() {
        return sort;
    }

    @Override
    public TalnolorDataTypes.MessageStyleType getStyle() {
        return style;
    }

    @Override
    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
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
    public int getType() {
        return priority;
    }

    @Override
    public boolean isImportant() {
        return highlighted;
    }

    @Override
    public String getSummary() {
        return referenceName;
    }

    @Override
    public String getCategory() {
        return category;
    }

    /**
     * Fills a message field by field. Once built, the message can't be changed through the
     * builder any more.
     */
    public static class Builder {
        public final GenericMessage instance = new GenericMessage();
        public boolean built;

        private void check() {
            if (built) {
                throw new IllegalStateException("instance already built");
            }
        }

        public Builder setId(String id) {
            check();
            instance.id = id;
            return this;
        }

        public Builder setHeadline(String headline) {
            check();
            instance.headline = headline;
            return this;
        }

        public Builder setLead(String lead) {
            check();
            instance.lead = lead;
            return this;
        }

        public Builder setText(String text) {
            check();
            instance.text = text;
            return this;
        }

        public Builder setIcon(String icon) {
            check();
            instance.icon = icon;
            return this;
        }

        /** A missing priority counts as 0. */
        public Builder setPriority(Integer priority) {
            check();
            instance.priority = priority != null ? priority : 0;
            return this;
        }

        public Builder setColor(int color) {
            check();
            instance.color = color;
            return this;
        }

        public Builder setHighlighted(boolean highlighted) {
            check();
            instance.highlighted = highlighted;
            return this;
        }

        public Builder setReferenceName(String referenceName) {
            check();
            instance.referenceName = referenceName;
            return this;
        }

        public Builder addTag(String tag) {
            check();
            instance.tags.add(tag);
            return this;
        }

        public GenericMessage build() {
            check();
            built = true;
            return instance;
        }
    }
}
