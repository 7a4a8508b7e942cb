package de.talnolor.hci.model;

/**
 * Details of a product: line, line id, category and number.
 */
public class HCIProductContext {

    private String line;
    private String catOut;
    private String lineId;
    private String num;

    public String getLine() {
        return line;
    }

    public String getCatOut() {
        return catOut;
    }

    public String getLineId() {
        return lineId;
    }

    public String getNum() {
        return num;
    }
}
