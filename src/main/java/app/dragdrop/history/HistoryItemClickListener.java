/*
 * Forwards each click on a history row to the row view's own handleClick, using the view fixed at
 * construction.
 */
package app.dragdrop.history;

import android.view.View;

import de.talnolor.ui.draganddrop.view.DragAndDropHistoryItemView;

public class HistoryItemClickListener implements View.OnClickListener {

    public final DragAndDropHistoryItemView itemView;

    public HistoryItemClickListener(DragAndDropHistoryItemView view) {
        this.itemView = view;
    }

    @Override
    public void onClick(View v) {
        itemView.handleClick();
    }
}
