/*
 * Places one table cell by row and column and lists the remark indexes shown in it.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell of a remark table.
 */
public class HCIGridItem {

    private Integer col;
    /**
     * Indexes of remarks, possibly several for one cell.
     */
    private List<Integer> remL = new ArrayList<>();
    private Integer row;

    public Integer getCol() {
        return col;
    }

    public List<Integer> getRemL() {
        return remL;
    }

    public Integer getRow() {
        return row;
    }
}
