package de.talnolor.ui.draganddrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.dragdrop.history.HistoryItemClickListener;

/**
 * One item of the drag-and-drop tab's history: a tap on it goes to the click listener, if one is
 * set.
 */
public class DragAndDropHistoryItemView extends FrameLayout {

    public View.OnClickListener clickListener;

    public DragAndDropHistoryItemView(Context context) {
        this(context, null);
    }

    public DragAndDropHistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new HistoryItemClickListener(this));
    }

    /** Passes the tap to the click listener. */
    public void handleClick() {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }
}
