/*
 * Hands long presses to the static RalneVikItemView.onLongPress and returns true, so the long
 * click counts as consumed.
 */
package app.ralnevik.listener;

import android.view.View;

import de.talnolor.ui.ralnevik.view.RalneVikItemView;

public class RalneVikItemLongClickListener implements View.OnLongClickListener {

    public final RalneVikItemView itemView;

    public RalneVikItemLongClickListener(RalneVikItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public boolean onLongClick(View unused) {
        RalneVikItemView.onLongPress(itemView);
        return true;
    }
}
