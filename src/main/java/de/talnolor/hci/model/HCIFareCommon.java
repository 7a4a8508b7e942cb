package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The fare entities booking objects refer to by index.
 */
public class HCIFareCommon {

    private List<HCIFareEntity> FEL = new ArrayList<>();

    public List<HCIFareEntity> getFEL() {
        return FEL;
    }
}
