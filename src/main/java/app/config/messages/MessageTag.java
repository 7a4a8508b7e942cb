/*
 * Holds one message tag key and how it is displayed. The one-argument constructor leaves the
 * format null until the mapping parser sets it from a format element.
 */
package app.config.messages;

/**
 * Mapping of one message tag
 */
public class MessageTag {

    public String key;
    public Format format;

    public MessageTag(String key) {
        super();
        this.key = key;
        this.format = null;
    }

    public MessageTag(String key, Format format) {
        super();
        this.key = key;
        this.format = format;
    }

    public enum Format {
        ICON,
        COMBINED,
        TITLE,
        SHORT,
        LONG,
        ATTRIBUTE,
        ATTRIBUTE_COMBINED,
        TEXT_ICON
    }
}
