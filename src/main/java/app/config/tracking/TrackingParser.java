package app.config.tracking;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * TrackingParser is used to parse tracking configuration from XML.
 */
public class TrackingParser {

    /**
     * Internal storage for tracking nodes
     */
    public Map<String, TrackingNode> nodes = new HashMap<String, TrackingNode>();

    /**
     * Parse the tracking xml.
     * @param parser XML parser
     */
    public TrackingParser(XmlPullParser parser) {
        try {
            this.parseAll(parser);
        } catch (Exception e) {
            // parsing should succeed, but if it doesn't
            // clear data to disable tracking calls
            e.printStackTrace();
            nodes.clear();
        }
    }

    /**
     * Check if a node entry exists for the given event.
     * @param event event name
     * @return true, if event exists
     */
    public final boolean hasEventNode(String event) {
        // Substring match on the stored key: event "start" matches "event_start" and also
        // "event_restart".
        for (String key : nodes.keySet()) {
            if (key.startsWith("event") && key.contains(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Do the actual parsing.
     * @param parser XMLpull parser
     */
    public final void parseAll(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Valid nodes consume their children, which then live only in the parent's children list.
        // A node without a key returns without reading its content, so its children are met here
        // as top-level nodes.
        int event = parser.getEventType();

        // write nodes into list
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if (!"tracking".equals(parser.getName())) {
                    // node parsing will be done in a recursive way
                    TrackingNode node = parseNode(parser);
                    // only add valid nodes
                    if (node != null) {
                        // Stored as tag name, underscore, key attribute, e.g. "event_search"; a
                        // later node with the same name and key replaces the earlier one.
                        nodes.put(node.name + "_" + node.attributes.get("key"), node);
                    }
                }
            }
            event = parser.next();
        }

        // resolve parents
        for (TrackingNode node : nodes.values()) {
            String parent = node.attributes.get("parent");
            if (parent != null) {
                node.parent = getNode(node.name, parent);
            }
        }
    }

    /**
     * Get specific node
     * @param name tag name
     * @param key search value
     * @return node entry, if available. null otherwise.
     */
    public final TrackingNode getNode(String name, String key) {
        return nodes.get(name + "_" + key);
    }

    /**
     * Parse a node including child-parsing.
     * @param parser XML pull parser
     * @return node entry, if everything worked fine. null otherwise.
     */
    public final TrackingNode parseNode(XmlPullParser parser) throws IOException, XmlPullParserException {
        // A node counts only with a non-empty key attribute. For a valid node the first end tag
        // met is its own, because valid children consume theirs; an invalid child stops reading
        // and invalidates this node too.
        TrackingNode node = new TrackingNode(parser.getName());
        boolean isValid = false;

        for (int a = 0; a < parser.getAttributeCount(); a++) {
            String key = parser.getAttributeName(a);
            String value = parser.getAttributeValue(a);

            if ("key".equals(key) && !TextUtils.isEmpty(value)) {
                isValid = true;
            }

            node.attributes.put(key, value);
        }

        // only go further into valid nodes
        if (isValid) {
            boolean isClosed = false;

            // traverse all remaining nodes until the parent node is closed
            for (int event = parser.next(); ; event = parser.next()) {
                if (event == XmlPullParser.END_TAG) {
                    isClosed = true;
                    break;
                }
                if (event == XmlPullParser.START_TAG) {
                    // recursive call to read children
                    TrackingNode child = parseNode(parser);
                    if (child != null) {
                        node.children.add(child);
                    } else {
                        break; // end while is invalid, no need to traverse further
                    }
                }
            }

            if (isClosed) {
                return node;
            }
        }

        return null;
    }
}
