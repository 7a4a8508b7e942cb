package de.talnolor.hci.model;

public class HCITariffRef {

    private Integer fareX;
    private HCITariffRefType type;

    public Integer getFareX() {
        return fareX;
    }

    public HCITariffRefType getType() {
        return type;
    }
}
