package de.talnolor.hci.model;

import java.util.List;

public class HCIFareEntity {

    private List<String> ID;

    public List<String> getID() {
        return ID;
    }
}
