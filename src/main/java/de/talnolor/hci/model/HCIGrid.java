/*
 * Describes a table with a title, type and size, whose cells are HCIGridItem entries placed by
 * their own row and column.
 */
package de.talnolor.hci.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of remarks of a location.
 */
public class HCIGrid {

    private List<HCIGridItem> itemL = new ArrayList<>();
    /**
     * nCols and nRows can be null, and nothing here requires the items to fill every cell, so lay
     * cells out by each item's row and col, not by list order.
     */
    private Integer nCols;
    private Integer nRows;
    private String title;
    private String type;

    public List<HCIGridItem> getItemL() {
        return itemL;
    }

    public Integer getNCols() {
        return nCols;
    }

    public Integer getNRows() {
        return nRows;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
