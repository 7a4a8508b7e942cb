package de.talnolor.hci.model;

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
