package core.shared.ui.dragdrop.screen;

import android.content.ClipData;
import android.view.View;

import androidx.lifecycle.LiveData;

import app.data.location.CacheEntry;
import app.dragdrop.ralnevik.RalneVikViewModel;
import core.shared.ui.input.screen.HistoryListScreen;

import de.talnolor.data.Location;

import java.util.List;

/**
 * The drag-and-drop tab: the locations of the location history, each of which can be dragged
 * (long press) onto a field of the request form, the location riding along as the drag's local
 * state; a location tapped is taken as the start.
 */
public class DragAndDropScreen extends HistoryListScreen<Location> {
    public RalneVikViewModel viewModel;
    public DragAndDropCallback callback;

    public DragAndDropScreen() {
        super(null, false, true, -1);
    }

    @Override
    public LiveData<List<CacheEntry<Location>>> getEntries() {
        return viewModel.locations;
    }

    @Override
    public CharSequence getTitle(Location location) {
        return location.getName();
    }

    @Override
    public void open(Location location) {
        if (callback != null) {
            callback.onLocationSelected(location, 100);
        }
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemLongClickListener((parent, row, position, id) -> {
            Location location = shown.get(position);
            ClipData data = ClipData.newPlainText("location", location.getName());
            return row.startDragAndDrop(data, new View.DragShadowBuilder(row), location, 0);
        });
    }
}
