package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A score and the connections (by index) that have it.
 */
public class HCIConnectionScore {

    private List<Integer> conRefL = new ArrayList<>();
    private Long score;

    public List<Integer> getConRefL() {
        return conRefL;
    }

    public Long getScore() {
        return score;
    }
}
