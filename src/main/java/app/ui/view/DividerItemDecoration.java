/*
 * Draws a horizontal divider under RecyclerView items and reserves room for it. getItemOffsets
 * adds dividerHeight below an item, and onDraw paints the divider at each visible child's bottom.
 * Both ask shouldDrawDivider with the item's adapter position, so spacing and drawing stay in
 * step, and subclasses can override that hook to skip items.
 */
package app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.talnolor.common.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public Drawable divider;
    public int dividerHeight;

    public DividerItemDecoration(Context context) {
        // The fill comes from the app's light divider color, but the thickness comes from the
        // theme's listDivider drawable; if the theme has none, dividerHeight stays 0 and no space
        // is reserved.
        divider = new ColorDrawable(ContextCompat.getColor(context, R.color.haf_divider_light));
        // The TypedArray is recycled right after its one attribute is read, as the platform
        // requires.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        Drawable defaultDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        if (defaultDivider != null) {
            dividerHeight = defaultDivider.getIntrinsicHeight();
        }
    }

    public DividerItemDecoration(Context context, int resId) {
        // Here the drawable supplies both look and height; a missing resource leaves divider null,
        // which turns off all offsets and drawing.
        divider = ContextCompat.getDrawable(context, resId);
        if (divider != null) {
            dividerHeight = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

        // The Rect is reused across items, so it is reset before only the bottom is set.
        outRect.set(0, 0, 0, 0);

        if (divider != null && shouldDrawDivider(parent.getChildAdapterPosition(view))) {
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The divider spans the list's inner width, between its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (this.divider != null && shouldDrawDivider(parent.getChildAdapterPosition(child))) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts below the child's bottom margin; for example, a child ending
                // at 200 with margin 4 and height 2 gets a divider from 204 to 206.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + dividerHeight;

                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(c);
            }
        }
    }

    /**
     * The base class reserves and draws a divider under every item, the last one included.
     */
    public boolean shouldDrawDivider(int position) {
        return true;
    }
}
