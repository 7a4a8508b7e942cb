package de.talnolor.ui.draganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.FrameLayout;

/**
 * The area of a request form that takes drag-and-drop: while the drag-and-drop tab is active,
 * the drag events over the area (an item dragged from that tab onto the start or destination
 * field) go to the listener; otherwise the area takes none.
 */
public class DragAndDropLayout extends FrameLayout {

    /** Handles a drag event over the area; returns whether it takes the drag. */
    public interface DragAndDropEventListener {
        boolean onDragEvent(DragAndDropLayout layout, DragEvent event);
    }

    /** Whether the drag-and-drop tab is the one shown. */
    public boolean dragAndDropTabActive;

    private DragAndDropEventListener dragAndDropEventListener;

    public DragAndDropLayout(Context context) {
        this(context, null);
    }

    public DragAndDropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the listener of the drag events; null stops taking drags. */
    public void setDragAndDropEventListener(DragAndDropEventListener listener) {
        this.dragAndDropEventListener = listener;
        setOnDragListener(listener == null ? null
                : (view, event) -> dragAndDropTabActive && dragAndDropEventListener != null
                        && dragAndDropEventListener.onDragEvent(this, event));
    }
}
