/*
 * Handles clicks on a RalneVikItemView. It ignores the click when the view has no item, runs the
 * view's add action for an empty item, and otherwise passes the view to its click listener if one
 * is set.
 */
package app.ralnevik.listener;

import android.view.View;

import de.talnolor.ui.ralnevik.view.RalneVikItemView;

public class RalneVikItemClickListener implements View.OnClickListener {

    public final RalneVikItemView itemView;

    public RalneVikItemClickListener(RalneVikItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        if (itemView.item == null) return;
        if (itemView.item.isEmpty()) {
            itemView.onAddClick();
        } else {
            if (itemView.clickListener != null) itemView.clickListener.onClick(itemView);
        }
    }
}
