package core.shared.ui.dragdrop.screen;

import core.shared.request.input.InputCallback;

import de.talnolor.data.Location;

/**
 * Takes a location given in the drag-and-drop tab (tapped, or dropped onto a field of the request
 * form) to the request form's callback, with the request code of the field.
 */
public class DragAndDropCallback implements InputCallback {
    public final InputCallback target;

    public DragAndDropCallback(InputCallback target) {
        this.target = target;
    }

    @Override
    public void onLocationSelected(Location location, int requestCode) {
        if (target != null && location != null) {
            target.onLocationSelected(location, requestCode);
        }
    }
}
