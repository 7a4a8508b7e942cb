package de.talnolor.hci.model;

import java.util.List;

public class HCIFareCommon {

    private List<HCIFareEntity> FEL;

    public List<HCIFareEntity> getFEL() {
        return FEL;
    }
}
