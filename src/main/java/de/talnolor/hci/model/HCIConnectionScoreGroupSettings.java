package de.talnolor.hci.model;

import java.util.List;

/**
 * The connection groups and their selections.
 */
public class HCIConnectionScoreGroupSettings {

    private List<HCIConnectionScoreGroup> conGrpL;
    private List<HCIConnectionScoreGroupSelection> selectL;

    public List<HCIConnectionScoreGroup> getConGrpL() {
        return conGrpL;
    }

    public List<HCIConnectionScoreGroupSelection> getSelectL() {
        return selectL;
    }
}
