/*
 * Lays the floor list out as a vertical (orientation 1), non-reversed linear list and turns off
 * vertical scrolling.
 */
package app.map.floor;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.talnolor.maps.floorchooser.FloorChooserView;

public class FloorLayoutManager extends LinearLayoutManager {
    public FloorLayoutManager(FloorChooserView floorChooserView, Context context) {
        super(context, 1, false);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
