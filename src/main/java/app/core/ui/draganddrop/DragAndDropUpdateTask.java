package app.core.ui.draganddrop;

import de.talnolor.ui.draganddrop.DragAndDropLayout;

/**
 * Posted to the main thread after the drag-and-drop state of a layout changed: lays the layout
 * out and draws it again, so the new state shows.
 */
public final class DragAndDropUpdateTask implements Runnable {

    public final DragAndDropLayout layout;

    public DragAndDropUpdateTask(DragAndDropLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.requestLayout();
        layout.invalidate();
    }
}
