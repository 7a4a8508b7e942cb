package app.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a grid, through which the list's background shows as divider lines:
 * a vertical line of the horizontal divider width between neighbouring columns and a horizontal
 * line of the vertical divider width between rows. Outer edges get none. In right-to-left layouts
 * the columns run from the right, so the gap goes on the cell's left side.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    public final int columnCount;
    public final int horizontalDivider;
    public final int verticalDivider;
    public final boolean rtl;

    public GridDividerDecoration(int columnCount, int horizontalDivider, int verticalDivider, boolean rtl) {
        this.columnCount = Math.max(1, columnCount);
        this.horizontalDivider = horizontalDivider;
        this.verticalDivider = verticalDivider;
        this.rtl = rtl;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int itemCount = state.getItemCount();
        int column = position % columnCount;
        int rows = (itemCount + columnCount - 1) / columnCount;
        int row = position / columnCount;
        int gap = column < columnCount - 1 && position < itemCount - 1 ? horizontalDivider : 0;
        outRect.left = rtl ? gap : 0;
        outRect.right = rtl ? 0 : gap;
        outRect.top = 0;
        outRect.bottom = row < rows - 1 ? verticalDivider : 0;
    }
}
