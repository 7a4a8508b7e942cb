/*
 * Holds one fare as read-only data: names and texts for display, a price, the tickets it offers,
 * messages, filter properties and two external content blocks. Only the message and ticket lists
 * start non-null, as empty lists; every other field reads null when absent.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A fare of a tariff result, with its tickets.
 */
public class HCITariffFare {

    private String buttonText;
    private String desc;
    private String dtl;
    private HCIExternalContent extCont;
    private HCIFareFilterProps filterProps;
    private HCIExternalContent infoExt;
    /**
     * isFromPrice is a boxed Boolean, so it may be null as well as true or false; unboxing it
     * directly would throw on null.
     */
    private Boolean isFromPrice;
    private List<HCIMessage> msgL = new ArrayList<>();
    private String name;
    private HCITariffPrice price;
    private List<HCITariffTicket> ticketL = new ArrayList<>();

    public String getButtonText() {
        return buttonText;
    }

    public String getDesc() {
        return desc;
    }

    public String getDtl() {
        return dtl;
    }

    public HCIExternalContent getExtCont() {
        return extCont;
    }

    public HCIFareFilterProps getFilterProps() {
        return filterProps;
    }

    public HCIExternalContent getInfoExt() {
        return infoExt;
    }

    public Boolean getIsFromPrice() {
        return isFromPrice;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public String getName() {
        return name;
    }

    public HCITariffPrice getPrice() {
        return price;
    }

    public List<HCITariffTicket> getTicketL() {
        return ticketL;
    }
}
