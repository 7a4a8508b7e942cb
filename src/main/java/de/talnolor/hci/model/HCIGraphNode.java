package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A location's place in a network graph and its sub graphs.
 */
public class HCIGraphNode {

    private Integer graphX;
    private List<HCISubGraphNode> subGraphNodes = new ArrayList<>();

    public Integer getGraphX() {
        return graphX;
    }

    public List<HCISubGraphNode> getSubGraphNodes() {
        return subGraphNodes;
    }
}
