/*
 * Bundles the list of connection groups with the list of group selections; both start empty and
 * the getters return the live lists.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection groups and their selections.
 */
public class HCIConnectionScoreGroupSettings {

    private List<HCIConnectionScoreGroup> conGrpL = new ArrayList<>();
    private List<HCIConnectionScoreGroupSelection> selectL = new ArrayList<>();

    public List<HCIConnectionScoreGroup> getConGrpL() {
        return conGrpL;
    }

    public List<HCIConnectionScoreGroupSelection> getSelectL() {
        return selectL;
    }
}
