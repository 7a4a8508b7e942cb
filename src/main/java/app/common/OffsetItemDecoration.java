/*
 * Holds horizontal and vertical spacing for subclasses; it does not override getItemOffsets, so
 * used alone it adds no offsets.
 */
package app.common;

import androidx.recyclerview.widget.RecyclerView;

public class OffsetItemDecoration extends RecyclerView.ItemDecoration {

    public final int horizontalSpacing, verticalSpacing;

    public OffsetItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }
}
