/*
 * Holds a ticket's data in private fields, each with a setter that stores the value as given, with
 * no check or copy. Only id, name, loadURL, ticketObject, ticketObjectType and status have getters
 * here. Every field starts at its Java default (null or 0) until it is set.
 */
package de.talnolor.ticketing;

/**
 * A bought ticket as the ticket shop hands it over: its data, where its content is loaded from
 * and, once loaded, the content itself (an HTML page). Stored as JSON by TicketStorage.
 */
public class Ticket {

    /**
     * Kinds of ticket content.
     */
    public enum TicketType {
        /**
         * HTML is the only kind, so getTicketObjectType returns either HTML or null.
         */
        HTML
    }

    /**
     * Loading state of the ticket content.
     */
    public enum State {
        /**
         * status starts as null, not LOADING, so a new ticket has no state until setStatus is
         * called.
         */
        LOADING, LOADED, FAILED
    }

    private String id;
    private String name;
    private String info;
    private String price;
    /**
     * purchasedAt, validFrom and validUntil stay 0 until set.
     */
    private long purchasedAt;
    private long validFrom;
    private long validUntil;
    /**
     * loadURL and errorURL are plain strings that this class neither parses nor checks.
     */
    private String loadURL;
    private String errorURL;
    /**
     * ticketObject holds the content itself as a string. ticketObjectType tells what kind of
     * content it is.
     */
    private String ticketObject;
    private TicketType ticketObjectType;
    private State status;
    /**
     * httpStatus stays 0 until set.
     */
    private int httpStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPurchasedAt(long purchasedAt) {
        this.purchasedAt = purchasedAt;
    }

    public void setValidFrom(long validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
    }

    public String getLoadURL() {
        return loadURL;
    }

    public void setLoadURL(String loadURL) {
        this.loadURL = loadURL;
    }

    public void setErrorURL(String errorURL) {
        this.errorURL = errorURL;
    }

    public String getTicketObject() {
        return ticketObject;
    }

    public void setTicketObject(String ticketObject) {
        this.ticketObject = ticketObject;
    }

    public TicketType getTicketObjectType() {
        return ticketObjectType;
    }

    public void setTicketObjectType(TicketType ticketObjectType) {
        this.ticketObjectType = ticketObjectType;
    }

    public State getStatus() {
        return status;
    }

    public void setStatus(State status) {
        this.status = status;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }
}
