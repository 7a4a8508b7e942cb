package de.talnolor.hci.model;

/**
 * A reference to a fare, fare set or ticket.
 */
public class HCITariffRef {

    private Integer fareX;
    private HCITariffRefType type;
    private Integer fareSetX;
    private Integer ticketX;

    public Integer getFareX() {
        return fareX;
    }

    public HCITariffRefType getType() {
        return type;
    }

    public Integer getFareSetX() {
        return fareSetX;
    }

    public Integer getTicketX() {
        return ticketX;
    }
}
