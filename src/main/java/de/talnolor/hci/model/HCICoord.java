/*
 * Holds a position as three Integer parts plus alternative graph views. Only x and y have setters,
 * so z and the list can't be changed through this class.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A coordinate in microdegrees: x longitude, y latitude, z floor.
 */
public class HCICoord {

    private List<HCIGraphNode> viewAlternatives = new ArrayList<>();
    /**
     * Microdegrees, so 13.4 degrees is 13400000; an int covers plus or minus 180 degrees,
     * 180000000, well within range.
     */
    private Integer x;
    private Integer y;
    private Integer z;

    public List<HCIGraphNode> getViewAlternatives() {
        return viewAlternatives;
    }

    public Integer getX() {
        return x;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public Integer getY() {
        return y;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    public Integer getZ() {
        return z;
    }
}
