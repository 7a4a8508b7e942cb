package de.talnolor.hci.model;

/**
 * A line, by its product.
 */
public class HCILine {

    private Integer prodX;

    public Integer getProdX() {
        return prodX;
    }
}
