package app.ui.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider that starts where the item's content starts (after the item's left padding), so it
 * lines up with the texts rather than the list's edge.
 */
public class IndentDividerDecoration extends DividerDecoration {

    public IndentDividerDecoration(Context context, int dividerResId) {
        super(context, dividerResId);
    }

    @Override
    public int dividerStart(RecyclerView parent, View child) {
        return child.getLeft() + child.getPaddingLeft();
    }
}
