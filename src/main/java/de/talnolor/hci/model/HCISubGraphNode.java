package de.talnolor.hci.model;

import java.util.List;

public class HCISubGraphNode {

    private Integer subGraphX;
    private List<HCIViewNode> viewNodes;

    public Integer getSubGraphX() {
        return subGraphX;
    }

    public List<HCIViewNode> getViewNodes() {
        return viewNodes;
    }
}
