package de.talnolor.hci.model;

import java.util.List;

public class HCIGraphNode {

    private Integer graphX;
    private List<HCISubGraphNode> subGraphNodes;

    public Integer getGraphX() {
        return graphX;
    }

    public List<HCISubGraphNode> getSubGraphNodes() {
        return subGraphNodes;
    }
}
