/*
 * Places the draggable planner panel over the map whenever the container's height changes. Anchor
 * view ids come from a resource array and are turned into offsets measured up from the container's
 * bottom. The last snapped anchor is restored, or else a configured initial one, and its offset is
 * applied to the panel and to the map padding. Each anchor can also be paired with a search
 * trigger mode. A snap listener stores the chosen anchor and updates the trigger.
 */
package app.connection.overview;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.common.ViewUtilsKt;
import app.core.AppConfig;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;
import de.talnolor.ui.view.DragableLinearLayout;

import java.util.ArrayList;

public class MapAnchorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ConnectionRequestFragment planner;
    public final ViewGroup container;
    public int lastHeight;

    public MapAnchorLayoutListener(ConnectionRequestFragment planner, ViewGroup container) {
        this.planner = planner;
        this.container = container;
    }

    @Override
    public void onGlobalLayout() {
        // Global layout fires often, so work runs only on a height change; the first pass runs
        // once the height differs from the initial 0.
        if (container.getHeight() == lastHeight) return;
        lastHeight = container.getHeight();
        TypedArray anchorsArray = planner.requireContext().getResources().obtainTypedArray(R.array.map_based_planner_anchors);
        int anchorCount = anchorsArray.length();
        int[] anchors = new int[anchorCount];
        for (int i = 0; i < anchorCount; i++) {
            anchors[i] = anchorsArray.getResourceId(i,0);
        }
        // The TypedArray is recycled once all ids are copied out, and it is not touched
        // afterwards.
        anchorsArray.recycle();
        ArrayList<Float> anchorPoints = findAnchorPoints(container, anchors);

        final Storage storage = AppUtils.getProfileByName("map_planner_state");
        SharedPrefsStorage prefsStorage = (SharedPrefsStorage) storage;
        int currentAnchor;
        if (prefsStorage.preferences.contains("last_anchor")) {
            // The snap listener below stores the anchor as a string, so it is parsed back to an
            // index here.
            currentAnchor = Integer.parseInt(prefsStorage.preferences.getString("last_anchor", null));
        } else {
            currentAnchor = AppConfig.instance.preferences.getInt("MAP_BASED_PLANNER_INITIAL_ANCHOR", 0);
        }
        // An index past the found anchor points falls back to the first point; for example, with
        // three points a stored index of 5 uses point 0.
        float mapOffset = anchorPoints.get(currentAnchor < anchorPoints.size() ? currentAnchor : 0);
        planner.mapOffset = mapOffset;

        planner.dragableLayout.setAnchorPoints(anchorPoints);
        planner.dragableLayout.setTranslationY(mapOffset);
        planner.dragableLayout.refreshLayout();
        // An expanded map pushes the panel down by its full height. Otherwise the map gets a
        // bottom padding of container height minus offset, e.g. 1000 minus 400 gives 600.
        if (planner.mapExpanded) {
            planner.dragableLayout.setTranslationY(planner.dragableLayout.getHeight());
        } else {
            planner.expandingMapScreen.setMapPadding(0, 0, 0, (int) (container.getHeight() - mapOffset));
        }

        final String[] anchorActions = planner.getResources().getStringArray(R.array.map_based_planner_search_triggers);
        //sanity check
        if (anchorActions.length > 0 && anchorActions.length == anchorCount) {
            if (currentAnchor < anchorActions.length) {
                MainConfig.SearchTriggerMode trigger = MainConfig.instance.parseSearchTrigger(anchorActions[currentAnchor]);
                planner.presenter.searchTrigger = trigger;
            }
        }

        View mapView = planner.expandingMapScreen.getView();
        final View viewToStickyDrag = mapView != null ? mapView.findViewById(de.talnolor.common.R.id.group_map_buttons) : null;
        if (viewToStickyDrag != null) {
            planner.dragableLayout.setStickiedView(viewToStickyDrag);
        }

        // Keeps the stored anchor and the search trigger in step with the user's snaps; the other
        // two callbacks do nothing.
        planner.dragableLayout.setOnSnapListener(new DragableLinearLayout.OnSnapListener() {
            @Override
            public void onSnapAnchorAccepted(int position) {
                // Saved as a string, which is why the restore code above parses it.
                storage.putString("last_anchor", String.valueOf(position));
                if (position < anchorActions.length) {
                    planner.presenter.searchTrigger = MainConfig.instance.parseSearchTrigger(anchorActions[position]);
                }
            }

            @Override
            public void onSnapAnchorChanged(int oldPosition, int newPosition) {

            }

            @Override
            public void onSnapAnchorRejected(int position) {

            }
        });
        // Reports the applied offset to the planner in the same way a drag would.
        planner.onMapDragged(planner.mapOffset, container);
    }

    /**
     * Turns each anchor id into its distance from the root's bottom edge: root height minus the
     * view's top within root. For example, root 1000 high and a top at 700 gives 300. Ids with no
     * view in the tree are skipped, so list indexes can shift against the resource array.
     */
    private ArrayList<Float> findAnchorPoints(ViewGroup root, int[] anchors) {
        ArrayList<Float> result = new ArrayList<>();
        for (int id : anchors) {
            View v = root.findViewById(id);
            if (null == v) {
                continue;
            }
            int top = ViewUtilsKt.getTopPositionInParent(v, root);
            float offset = (float) root.getHeight() - top;
            result.add(offset);
        }
        return result;
    }

}
