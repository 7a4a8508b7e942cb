/*
 * Tree node for a footer button row, carrying the view type, the button text and the click handler
 * that the adapter attaches to the button.
 */
package app.push.list;

import android.view.View;

import androidx.annotation.Nullable;

import app.connection.details.TreeAdapter;

public class AddButtonItem extends TreeAdapter.TreeNode {
    public final View.OnClickListener clickListener;

    public AddButtonItem(int type, @Nullable CharSequence text, View.OnClickListener clickListener) {
        super(type, text);
        this.clickListener = clickListener;
    }
}
