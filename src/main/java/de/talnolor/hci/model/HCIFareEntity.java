package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A fare entity (zone, level, customer type, ...) and its ids.
 */
public class HCIFareEntity {

    private List<String> ID = new ArrayList<>();

    public List<String> getID() {
        return ID;
    }
}
