package de.talnolor.hci.model;

import java.util.List;

/**
 * A fare entity (zone, level, customer type, ...) and its ids.
 */
public class HCIFareEntity {

    private List<String> ID;

    public List<String> getID() {
        return ID;
    }
}
