/*
 * Describes one segment of a way: distance, name, manoeuvre text, icon index, messages and the
 * start and end of its range in the way's polyline.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One segment of a way, with its manoeuvre text and polyline range.
 */
public class HCIGisRouteSegment {

    private Integer dist;
    private Integer icoX;
    private String manTx;
    private List<HCIMessage> msgL = new ArrayList<>();
    private String name;
    /**
     * polyE and polyS are Integer positions in the polyline and can be null, so check them before
     * using them as list bounds.
     */
    private Integer polyE;
    private Integer polyS;
    /**
     * Reference indexes as Integers, not objects.
     */
    private List<Integer> rRefL = new ArrayList<>();

    public Integer getDist() {
        return dist;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public String getManTx() {
        return manTx;
    }

    public List<HCIMessage> getMsgL() {
        return msgL;
    }

    public String getName() {
        return name;
    }

    public Integer getPolyE() {
        return polyE;
    }

    public Integer getPolyS() {
        return polyS;
    }

    public List<Integer> getRRefL() {
        return rRefL;
    }
}
