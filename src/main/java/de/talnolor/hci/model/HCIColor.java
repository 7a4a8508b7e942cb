package de.talnolor.hci.model;

/**
 * A colour by its red, green, blue and alpha parts (0 to 255).
 */
public class HCIColor {

    private Integer a;
    private Integer b;
    private Integer g;
    private Integer r;

    public Integer getA() {
        return a;
    }

    public Integer getB() {
        return b;
    }

    public Integer getG() {
        return g;
    }

    public Integer getR() {
        return r;
    }
}
