package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The path a journey moves along, with its polyline and directions, for animation.
 */
public class HCIJourneyPath {

    private List<Integer> dirGeo = new ArrayList<>();
    private List<Integer> mSec = new ArrayList<>();
    private HCIPolylineGroup polyG;

    public List<Integer> getDirGeo() {
        return dirGeo;
    }

    public List<Integer> getMSec() {
        return mSec;
    }

    public HCIPolylineGroup getPolyG() {
        return polyG;
    }
}
