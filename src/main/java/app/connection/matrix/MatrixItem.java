package app.connection.matrix;

import android.graphics.Bitmap;

/**
 * One section of a trip in the matrix: its times, product name, colour and icon.
 */
public class MatrixItem {
    public final long departureTime;
    public final long arrivalTime;
    public final String productName;
    public final int color;
    public final Bitmap icon;

    public MatrixItem(long departureTime, long arrivalTime, String productName, int color, Bitmap icon) {
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.productName = productName;
        this.color = color;
        this.icon = icon;
    }
}
