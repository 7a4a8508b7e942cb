/*
 * Reserves room below each item except the last and paints the divider there. It runs from the
 * start given by dividerStart to the list's right padding, and subclasses change only that start.
 * If the drawable could not be loaded, no room is reserved and nothing is drawn.
 */
package app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given divider drawable below every item of a list but the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    public final Drawable divider;

    public DividerDecoration(Context context, int dividerResId) {
        this.divider = ContextCompat.getDrawable(context, dividerResId);
    }

    /** Where the divider below the child starts. */
    public int dividerStart(RecyclerView parent, View child) {
        return parent.getPaddingLeft();
    }

    public boolean isLast(RecyclerView parent, View child) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(child);
        // Lists without an adapter, and items without a position such as ones being removed, count
        // as last, so they get no divider.
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider != null && !isLast(parent, view)) {
            // Only the bottom offset is set; onDraw paints the divider into this space.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the child's translation makes the divider move with its item during
            // animations; adding the margin places it below the item's margin rather than inside
            // it.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(dividerStart(parent, child), top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
