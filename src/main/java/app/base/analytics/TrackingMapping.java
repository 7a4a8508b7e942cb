package app.base.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.config.tracking.TrackingNode;
import app.config.tracking.TrackingParser;

import de.talnolor.tracking.data.TrackingEntry;
import de.talnolor.tracking.data.TrackingParam;

/**
 * Turns the app's tracking calls into the entries a tracking service gets, following its mapping
 * XML: an {@code <event key="...">} or {@code <screen key="...">} node names what is sent (its
 * "name" attribute, else the key) and its {@code <param key="..." name="..." value="..."/>}
 * children, and those of its parent nodes, say which parameters go along: the call's value for
 * the key, else the fixed value. Calls without a node are not sent.
 */
public final class TrackingMapping {

    public final TrackingParser parser;

    public TrackingMapping(TrackingParser parser) {
        this.parser = parser;
    }

    public TrackingEntry map(String nodeName, String key, Map<String, String> values) {
        if (parser == null) {
            return null;
        }
        TrackingNode node = parser.getNode(nodeName, key);
        if (node == null) {
            return null;
        }
        String name = node.attributes.get("name");
        List<TrackingParam> params = new ArrayList<>();
        for (TrackingNode current = node; current != null; current = current.parent) {
            for (TrackingNode child : current.children) {
                String paramKey = child.attributes.get("key");
                String paramName = child.attributes.get("name");
                String value = values != null && values.containsKey(paramKey) ? values.get(paramKey) : child.attributes.get("value");
                if (value != null) {
                    params.add(new TrackingParam(paramName != null ? paramName : paramKey, value));
                }
            }
        }
        return new TrackingEntry(name != null ? name : key, params);
    }

    public static TrackingEntry direct(String name, Map<String, String> values) {
        List<TrackingParam> params = new ArrayList<>();
        if (values != null) {
            for (Map.Entry<String, String> value : values.entrySet()) {
                params.add(new TrackingParam(value.getKey(), value.getValue()));
            }
        }
        return new TrackingEntry(name, params);
    }
}
