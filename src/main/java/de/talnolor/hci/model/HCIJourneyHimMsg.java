package de.talnolor.hci.model;

/**
 * A journey's reference to a service message.
 */
public class HCIJourneyHimMsg {

    private Integer himX;

    public Integer getHimX() {
        return himX;
    }
}
