package app.connection.overview;

import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;

import app.history.HistoryStore;

import de.talnolor.android.R;
import de.talnolor.data.Location;
import de.talnolor.ui.draganddrop.DragAndDropLayout;

/**
 * Takes a location dragged from the drag-and-drop tab (the location rides along as the drag's
 * local state) and, when it is dropped on the start or the target field of the request form, sets
 * it there.
 */
public class DragEventListener implements DragAndDropLayout.DragAndDropEventListener {
    public final ConnectionRequestFragment fragment;

    public DragEventListener(ConnectionRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDragEvent(DragAndDropLayout layout, DragEvent event) {
        if (!(event.getLocalState() instanceof Location)) {
            return false;
        }
        if (event.getAction() != DragEvent.ACTION_DROP) {
            return true;
        }
        Location location = (Location) event.getLocalState();
        int requestCode;
        if (isOver(layout, fragment.rootView.findViewById(R.id.input_start), event)) {
            requestCode = HistoryStore.CODE_START;
        } else if (isOver(layout, fragment.rootView.findViewById(R.id.input_target), event)) {
            requestCode = HistoryStore.CODE_TARGET;
        } else {
            return false;
        }
        fragment.presenter.routeOptions.onLocationPicked(location, requestCode);
        return true;
    }

    /** Whether the drop point (in the layout's coordinates) lies on the view. */
    private static boolean isOver(DragAndDropLayout layout, View view, DragEvent event) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect bounds = new Rect();
        view.getDrawingRect(bounds);
        layout.offsetDescendantRectToMyCoords(view, bounds);
        return bounds.contains((int) event.getX(), (int) event.getY());
    }
}
