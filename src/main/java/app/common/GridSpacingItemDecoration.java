/*
 * Spaces the items of a grid RecyclerView: each column gets a share of horizontalSpacing on its
 * left and right so that gaps between columns are equal, and every row except the last gets
 * verticalSpacing below it.
 */
package app.common;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends OffsetItemDecoration {
    public final int spanCount;
    public final boolean alwaysBottom;
    public final boolean reverseOrder;

    public GridSpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, boolean reverseOrder) {
        super(horizontalSpacing, verticalSpacing);
        this.spanCount = spanCount;
        this.alwaysBottom = false;
        this.reverseOrder = reverseOrder;
    }

    public GridSpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, boolean alwaysBottom, boolean reverseOrder) {
        super(horizontalSpacing, verticalSpacing);
        this.spanCount = spanCount;
        this.alwaysBottom = alwaysBottom;
        this.reverseOrder = reverseOrder;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        int column = itemPosition % spanCount;

        // Example with 3 columns and spacing 30: columns get left/right 0/20, 10/10 and 20/0, so
        // each item gives up 20 pixels and every gap between neighbouring columns is 30.
        int left = column * horizontalSpacing / spanCount;
        int right = horizontalSpacing - ((column + 1) * horizontalSpacing / spanCount);

        // reverseOrder swaps the two sides for a mirrored column order.
        outRect.left = reverseOrder ? right : left;
        outRect.right = !reverseOrder ? right : left;

        // no bottom spacing for the last row unless requested
        if (alwaysBottom || itemPosition / spanCount < (parent.getAdapter().getItemCount() - 1) / spanCount) {
            // Rows are position / spanCount; with 7 items and 3 columns the last row is 2, so
            // position 6 gets no bottom spacing unless alwaysBottom is set.
            outRect.bottom = verticalSpacing;
        }
    }
}
