/*
 * Combines several route messages into one by delegating most getters to the first part and
 * returning the neutral value (null or 0) when there are no parts. Only lines, links, text, tags
 * and importance look at every part. The parts list is public and filled from outside, and the
 * order in which it is filled decides which part is first.
 */
package app.display;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.push.subscription.Identifier;
import app.push.subscription.RouteMessage;

import de.talnolor.data.TalnolorDataTypes;

/**
 * Several messages shown as one combined entry. Its tags are its key if one is set, else the tags
 * of its parts; everything else is read from the first (highest ranked) part.
 */
public class AttributedMessage implements RouteMessage {

    public final List<RouteMessage> parts = new ArrayList<>();
    public String key;
    public int color;

    public int getCount() {
        return parts.size();
    }

    public RouteMessage first() {
        return parts.isEmpty() ? null : parts.get(0);
    }

    @Override
    public String getId() {
        // A set key replaces the first part's id, so two combined entries with the same key share
        // an id.
        return key != null ? key : (first() != null ? first().getId() : null);
    }

    @Override
    public String getIconName() {
        return first() != null ? first().getIconName() : null;
    }

    /**
     * One line per part, indexed like parts; an index outside 0 to getCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    @Override
    public String getLine(int i) {
        return parts.get(i).getText();
    }

    @Override
    public int getLineCount() {
        return parts.size();
    }

    @Override
    public String getLink() {
        return first() != null ? first().getLink() : null;
    }

    @Override
    public String getLinkAt(int i) {
        return parts.get(i).getLink();
    }

    @Override
    public Identifier getLocation() {
        return first() != null ? first().getLocation() : null;
    }

    @Override
    public int getPriority() {
        // Zero with no parts, the same as getType and getSeverity.
        return first() != null ? first().getPriority() : 0;
    }

    @Override
    public int getSeverity() {
        return first() != null ? first().getSeverity() : 0;
    }

    @Override
    public TalnolorDataTypes.MessageStyleType getStyle() {
        return first() != null ? first().getStyle() : null;
    }

    @Override
    public Set<String> getTags() {
        // The LinkedHashSet drops duplicates and keeps the order of first sight: parts tagged {a,
        // b} and {b, c} give [a, b, c]; parts with null tags add nothing.
        Set<String> tags = new LinkedHashSet<>();
        if (key != null) {
            tags.add(key);
            return tags;
        }
        for (RouteMessage part : parts) {
            if (part.getTags() != null) {
                tags.addAll(part.getTags());
            }
        }
        return tags;
    }

    @Override
    public String getText() {
        // Parts with null text are skipped, so no empty lines appear: texts "x", null, "y" give
        // "x\ny"; no parts give "".
        StringBuilder text = new StringBuilder();
        for (RouteMessage part : parts) {
            if (part.getText() == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(part.getText());
        }
        return text.toString();
    }

    @Override
    public String getTitle() {
        return first() != null ? first().getTitle() : null;
    }

    @Override
    public int getType() {
        return first() != null ? first().getType() : 0;
    }

    @Override
    public boolean isImportant() {
        // True as soon as any part is important, not just the first.
        for (RouteMessage part : parts) {
            if (part.isImportant()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getSummary() {
        return first() != null ? first().getSummary() : null;
    }
}
