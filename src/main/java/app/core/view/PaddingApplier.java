package app.core.view;

import android.view.View;

/**
 * Holds the four padding values for a view and sets them on it (or on another view) in one go.
 */
public class PaddingApplier {
    public final View view;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public PaddingApplier(View view) {
        this.view = view;
        if (view != null) {
            left = view.getPaddingLeft();
            top = view.getPaddingTop();
            right = view.getPaddingRight();
            bottom = view.getPaddingBottom();
        }
    }

    /** Sets the held padding on target, each side widened by offset pixels. */
    public void applyTo(View target, int offset) {
        if (target == null) {
            return;
        }
        target.setPadding(left + offset, top + offset, right + offset, bottom + offset);
    }
}
