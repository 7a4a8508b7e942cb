/*
 * Keeps a name, a row and column count, and a sparse two-level table of search options per cell.
 */
package app.push.subscription;

import android.util.SparseArray;

public class GridTable {

    public String name;

    public int rows;
    public int columns;

    public SparseArray<SparseArray<SearchOptions>> cells;

    public GridTable(String name, String palette, int rows, int columns) {
        this.name = name;
        this.rows = rows;
        this.columns = columns;
        // Every row index from 0 to rows-1 starts with an empty inner array, so cells.get(row) is
        // not null in that range. columns only sizes each inner array.
        cells = new SparseArray<>(rows);
        for (int i = 0; i < rows; i++) {
            cells.put(i, new SparseArray<>(columns));
        }
    }

}
