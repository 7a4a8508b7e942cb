/*
 * Holds one ticket of a fare as read-only data: its name, desc and dtl texts, price and external
 * content. Each field is null when absent.
 */
package de.talnolor.hci.model;

/**
 * A ticket of a fare.
 */
public class HCITariffTicket {

    private String desc;
    private String dtl;
    private HCIExternalContent extCont;
    private String name;
    private HCITariffPrice price;

    public String getDesc() {
        return desc;
    }

    public String getDtl() {
        return dtl;
    }

    public HCIExternalContent getExtCont() {
        return extCont;
    }

    public String getName() {
        return name;
    }

    public HCITariffPrice getPrice() {
        return price;
    }
}
