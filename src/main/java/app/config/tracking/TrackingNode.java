package app.config.tracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TrackingNode is the internal representation of the XML structure.
 */
public class TrackingNode {

    /**
     * Tag name
     */
    public String name;

    /**
     * Attribute list
     */
    public Map<String, String> attributes;

    /**
     * Child nodes
     */
    public List<TrackingNode> children;

    /**
     * Parent, if available
     */
    public TrackingNode parent;

    /**
     * Creates a new node with the given name
     * @param name node name
     */
    public TrackingNode(String name) {
        // attributes and children start empty; parent stays null unless TrackingParser resolves a
        // parent attribute after all nodes are read.
        super();
        this.name = name;
        this.attributes = new HashMap<String, String>();
        this.children = new ArrayList<TrackingNode>();
    }
}
