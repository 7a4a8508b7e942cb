package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line drawn from several polylines, given as indexes into the common polyline list.
 */
public class HCIPolylineGroup {

    private List<Integer> polyXL = new ArrayList<>();

    public List<Integer> getPolyXL() {
        return polyXL;
    }
}
