/*
 * Parses the messages_mapping XML resource into named MessageContainer entries, each holding an
 * ordered list of MessageTag keys with a display format. The constructor runs parse once, and any
 * exception empties the map, so lookups return null rather than partial data. Parsing is a small
 * state machine over ParseState. A container element opens a builder, a tag element opens a
 * MessageTag inside it, and a format element lets the following text set that tag's format.
 * Matching end tags step back one level. getInstance caches the first instance built.
 */
package app.config.messages;

import android.content.Context;
import android.content.res.XmlResourceParser;

import de.talnolor.common.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageMapping {

    public static MessageMapping instance;
    public Map<String, MessageContainer> containers = new HashMap<String, MessageContainer>();


    public MessageMapping(Context context) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(R.xml.messages_mapping);
            parse(parser);
        }
        catch (Exception e) {
            // when something goes wrong, we clear the containers.
            e.printStackTrace();
            // Entries stored before the failure are dropped too, so a broken file gives an empty
            // mapping.
            containers.clear();
        }
        finally {
            // The resource parser is closed whether parsing succeeded or failed.
            if (parser != null) {
                parser.close();
            }
        }
    }


    /**
     * The Context only matters on the first call; later calls return the cached mapping.
     */
    public static MessageMapping getInstance(Context context) {
        if (instance == null) {
            instance = new MessageMapping(context);
        }
        return instance;
    }

    public final void parse(XmlResourceParser parser) throws IOException, XmlPullParserException {
        ParseState state = ParseState.NONE;
        MessageContainer.Builder builder = null;
        MessageTag tag = null;

        // Each event is checked against the current state, so elements in unexpected places are
        // ignored.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {

            if (event == XmlPullParser.START_TAG) {
                String tagName = parser.getName();

                // A container nested inside another is ignored because state must be NONE. A
                // missing key attribute makes the Builder throw, which empties the mapping.
                if ("container".equals(tagName) && state == ParseState.NONE) {
                    String key = parser.getAttributeValue(null, "key");
                    builder = new MessageContainer.Builder(key);
                    state = ParseState.CONTAINER;
                }

                if ("tag".equals(tagName) && state == ParseState.CONTAINER) {
                    String key = parser.getAttributeValue(null, "key");
                    tag = new MessageTag(key);
                    state = ParseState.TAG;
                }

                if ("format".equals(tagName) && state == ParseState.TAG) {
                    state = ParseState.FORMAT;
                }

            }

            if (event == XmlPullParser.END_TAG) {
                String tagName = parser.getName();

                // Builder state 1 means named and not yet built. Containers are stored by name, so
                // a later container with the same key replaces an earlier one.
                if ("container".equals(tagName)) {
                    int builderState = builder.state;
                    if (builderState != 1) {
                        if (builderState == -1) {
                            throw new IllegalStateException("builder already built");
                        }
                        throw new IllegalStateException("builder has no name set");
                    }
                    builder.state = -1;
                    MessageContainer container = builder.container;
                    containers.put(container.name, container);
                    state = ParseState.NONE;
                    builder = null;
                }
                // Tags are appended in document order, which is the order MessageContainer.findTag
                // checks them in.
                if ("tag".equals(tagName)) {
                    builder.container.tags.add(tag);
                    state = ParseState.CONTAINER;
                    tag = null;
                }
                // Returning to TAG means later text events no longer change the format.
                if ("format".equals(tagName)) {
                    state = ParseState.TAG;
                }

            }

            // Text is only read inside a format element, so whitespace elsewhere is skipped. For
            // example, <format>icon</format> sets ICON, while <format>banner</format> keeps LONG.
            if (event == XmlPullParser.TEXT && state == ParseState.FORMAT) {
                String format = parser.getText();
                // unknown formats fall back to LONG
                MessageTag.Format formatEnum = MessageTag.Format.LONG;

                switch (format) {
                    case "icon":
                        formatEnum = MessageTag.Format.ICON;
                        break;
                    case "combined":
                        formatEnum = MessageTag.Format.COMBINED;
                        break;
                    case "title":
                        formatEnum = MessageTag.Format.TITLE;
                        break;
                    case "short":
                        formatEnum = MessageTag.Format.SHORT;
                        break;
                    case "long":
                        formatEnum = MessageTag.Format.LONG;
                        break;
                    case "attribute_combined":
                        formatEnum = MessageTag.Format.ATTRIBUTE_COMBINED;
                        break;
                    case "attribute":
                        formatEnum = MessageTag.Format.ATTRIBUTE;
                        break;
                    case "text_icon":
                        formatEnum = MessageTag.Format.TEXT_ICON;
                        break;
                }

                // A tag without a format element keeps the null format from its one-argument
                // constructor.
                tag.format = formatEnum;
            }

        }
    }


    /**
     * @param type the name of the parsed container
     * @return the parsed container or null, if not found
     */
    public MessageContainer getContainer(String type) {
        return containers.get(type);
    }


    /**
     * NONE is outside any container, CONTAINER is inside one, TAG is inside a tag, and FORMAT is
     * inside a tag's format element.
     */
    public enum ParseState {
        NONE,
        CONTAINER,
        TAG,
        FORMAT
    }

}
