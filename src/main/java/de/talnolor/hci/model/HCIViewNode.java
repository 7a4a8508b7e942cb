package de.talnolor.hci.model;

public class HCIViewNode {

    private Integer viewX;

    public Integer getViewX() {
        return viewX;
    }
}
