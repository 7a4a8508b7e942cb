package app.connection.matrix;

import java.util.ArrayList;

/**
 * One trip in the matrix: its sections and the duration, changes and tariff shown below them.
 */
public class MatrixColumn {
    public final ArrayList<MatrixItem> items;
    public String duration;
    public String changes;
    public String tariff;

    public MatrixColumn(ArrayList<MatrixItem> items) {
        this.items = items;
    }
}
