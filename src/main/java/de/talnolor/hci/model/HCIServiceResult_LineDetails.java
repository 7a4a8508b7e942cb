package de.talnolor.hci.model;

/**
 * The result of a line details request.
 */
public class HCIServiceResult_LineDetails extends HCIServiceResult {

    private HCICommon common;
    private HCILine line;

    public HCICommon getCommon() {
        return common;
    }

    public HCILine getLine() {
        return line;
    }
}
