package de.talnolor.hci.model;

/**
 * One polyline: its points encoded with the polyline algorithm (GPA), latitude before longitude,
 * in units of 1e-5 degrees.
 */
public class HCIPolyline {

    private String crdEncYX;

    public String getCrdEncYX() {
        return crdEncYX;
    }
}
