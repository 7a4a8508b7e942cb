package de.talnolor.hci.model;

/**
 * A location's place in a view.
 */
public class HCIViewNode {

    private Integer viewX;

    public Integer getViewX() {
        return viewX;
    }
}
