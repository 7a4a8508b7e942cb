package de.talnolor.hci.model;

/**
 * A via location of a trip search and the minutes to stay there.
 */
public class HCIViaLocation {

    private HCILocation loc;
    private Integer min;

    public HCILocation getLoc() {
        return loc;
    }

    public void setLoc(HCILocation loc) {
        this.loc = loc;
    }

    public void setMin(Integer min) {
        this.min = min;
    }
}
