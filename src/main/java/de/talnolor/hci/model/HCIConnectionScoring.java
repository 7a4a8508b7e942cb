package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One way of scoring the connections of a group, with the scores.
 */
public class HCIConnectionScoring {

    private List<HCIConnectionScore> conScoreL = new ArrayList<>();
    private Integer icoX;
    private String name;
    private HCIConnectionScoringType type;

    public List<HCIConnectionScore> getConScoreL() {
        return conScoreL;
    }

    public Integer getIcoX() {
        return icoX;
    }

    public String getName() {
        return name;
    }

    public HCIConnectionScoringType getType() {
        return type;
    }
}
