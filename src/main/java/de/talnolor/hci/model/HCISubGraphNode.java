package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A location's place in a sub graph and its views.
 */
public class HCISubGraphNode {

    private Integer subGraphX;
    private List<HCIViewNode> viewNodes = new ArrayList<>();

    public Integer getSubGraphX() {
        return subGraphX;
    }

    public List<HCIViewNode> getViewNodes() {
        return viewNodes;
    }
}
