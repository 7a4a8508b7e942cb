package app.map.listeners;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.common.BitmapUtils;
import app.common.FragmentTracker;
import app.common.GeoUtils;
import app.common.LocationMarkerIcon;
import app.map.overlay.MapMarker;
import app.map.api.MapOptions;
import app.livemap.MapModeController;
import app.map.overlay2.MapRegistration;
import app.map.overlay2.MapSettings;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.ui.view.EmptyAdapterView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Fragment which lists the locations of the visible map area, sorted by their distance from the search center. An
 * empty view is shown while loading or if there are no locations.
 */
public class MapListFragment extends Fragment {
    /**
     * Key of the distance comparator in {@link #comparators}.
     */
    public static final String DISTANCE = "DISTANCE";

    /**
     * Sort functions for the list, by key.
     */
    public Map<String, Comparator<MapMarker>> comparators = new HashMap<>();

    /**
     * Map from which the data to display in the fragment is gathered.
     */
    public BasicMapScreen mapScreen;

    /**
     * Adapter that provides the data for the list view.
     */
    public StationAdapter listAdapter;

    /**
     * Comparator which orders markers by the distance of their location from the search center.
     */
    public Comparator<MapMarker> distanceComparator = new DistanceComparator();

    /**
     * Context used to perform text and image lookups.
     */
    public Context context;

    /**
     * Default search radius.
     */
    public final int searchRadius;

    /**
     * The center of the area from which data is loaded into the
     * list. If this value is null, the center of {@link #bounds} is used
     * instead.
     */
    public GeoPoint customPoint = null;

    public GeoPoint center;

    /**
     * Bounding box of the area whose locations are listed.
     */
    public GeoPoint[] bounds;

    /**
     * Describes the center from which distances are measured.
     */
    public TextView distanceDescription;

    /**
     * The currently running location search.
     */
    public MapRegistration searchTask;

    /**
     * Display shown instead of the main list view while loading or if there is no data.
     */
    public EmptyAdapterView emptyView;

    /**
     * @see MapSettings.MapSettingsListener
     */
    public MapSettings.MapSettingsListener mapListener;

    /**
     * The list view visualizes the same data as the map.
     */
    public ListView listView;

    /**
     * Amount of pixels to pad the bottom of the list.
     */
    public int listPaddingBottom;

    /**
     * Controller of the map modes.
     */
    public MapModeController settings;

    /**
     * Interface for handling changes in the map settings.
     */
    public class SettingChangeHandler implements MapSettings.MapSettingsListener {
        @Override
        public void onSettingChanged(String key) {
            // Changes of the current position are ignored because distances are measured from
            // customPoint or the center of bounds, never from the device position.
            if ("CURRENT_POSITION".equals(key)) {
                // GPS position changed - do nothing since it doesn't affect our list
                return;
            }
            // Any other setting change restarts the search, which interrupts the one in progress.
            reload();
        }
    }

    /**
     * Handler for the result of the asynchronous location search. Fills the list with the result, sorted by distance.
     */
    public class SearchCallback implements MapRegistration.LocationsListener {

        @Override
        public void onLocationsReceived(final Vector<MapMarker> result) {

            if (result != null) {
                // Sorting happens here, before posting, so the main thread only swaps in the
                // ordered list. Each distance is computed once before sorting, so the order
                // stays consistent during the sort.
                final Map<MapMarker, Integer> distances = new IdentityHashMap<>();
                for (MapMarker marker : result) {
                    distances.put(marker, distanceFromCenter(MapListFragment.this, marker.location));
                }
                Collections.sort(result, new Comparator<MapMarker>() {
                    @Override
                    public int compare(MapMarker lhs, MapMarker rhs) {
                        return distances.get(lhs) - distances.get(rhs);
                    }
                });
            }
            // The adapter and its views are only touched on the main thread, hence the post.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (result == null) {
                        listAdapter.items.clear();
                    } else {
                        // The result vector itself becomes the adapter's backing list; it is not
                        // copied.
                        listAdapter.items = result;
                    }
                    listAdapter.notifyDataSetChanged();
                    // setLoading posts again, so the visibility update runs after
                    // notifyDataSetChanged and counts the new items.
                    setLoading(MapListFragment.this, false);
                }
            });
        }

        @Override
        public void onError() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String msg = context.getString(de.talnolor.common.R.string.haf_map_list_load_fail);
                    // Only one toast is kept; a showing one is cancelled so repeated failures
                    // don't queue messages.
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.show();
                    // On error the previous items stay in the adapter and become visible again if
                    // there are any.
                    setLoading(MapListFragment.this, false);
                }
            });
        }

        @Override
        public void onFinished() {
        }
    }

    /**
     * Toast used to display messages to the user.
     */
    public Toast toast;

    // *** CONSTRUCTORS *** //
    public MapListFragment(Context context, BasicMapScreen mapScreen, MapModeController settings) {
        super();
        this.context = context;
        this.mapScreen = mapScreen;
        // Fixed at 500; reload() passes its own radius of 1000 when searching around a custom
        // point.
        this.searchRadius = 500;
        this.settings = settings;
        // Holds the map state's array reference; zoom() later replaces it with a new bounding box.
        this.bounds = mapScreen.mapState.points;

        mapListener = new SettingChangeHandler();

        // The distance comparator is registered under DISTANCE.
        comparators.put(DISTANCE, distanceComparator);
        // Blocks until no other thread holds the tracker's lock
        synchronized (FragmentTracker.getInstance()) {
        }
    }

    /**
     * Calculates the distance of a location from the currently set center point of the given fragment.
     *
     * @param fragment fragment whose center point is used
     * @param loc      location whose distance from the center is calculated
     * @return the distance value used for comparisons
     */
    public static int distanceFromCenter(MapListFragment fragment, Location loc) {
        // The center is recomputed on every call from whatever customPoint or bounds hold at
        // that moment.
        GeoPoint center = fragment.customPoint;
        if (center == null) {
            GeoPoint[] bounds = fragment.bounds;
            // Midpoint of the two corners, e.g. latitudes 52.0 and 52.2 give 52.1. bounds needs at
            // least two entries.
            double centerLat = (bounds[0].getLatitude() + bounds[1].getLatitude()) / 2;
            double centerLon = (bounds[0].getLongitude() + bounds[1].getLongitude()) / 2;
            center = new GeoPoint(centerLat, centerLon);
        }
        return GeoUtils.distanceMeters(loc.getPoint(), center);
    }

    /**
     * Shows or hides the loading state of the given fragment on the main thread.
     *
     * @param fragment the fragment to update
     * @param loading  whether a search is running
     */
    public static void setLoading(MapListFragment fragment, boolean loading) {
        // Callable from any thread; the update always runs on the main looper after work already
        // queued there.
        new Handler(Looper.getMainLooper()).post(new ProgressUpdater(fragment, loading));
    }

    /**
     * Causes a reload of the map content. If a reload is already running it is interrupted and a new one started
     * immediately.
     */
    public final void reload() {
        // The loading state is posted before the search starts, so the old list is hidden while it
        // runs.
        new Handler(Looper.getMainLooper()).post(new ProgressUpdater(this, true));
        if (toast != null) {
            toast.cancel();
        }
        // Only one search is kept: the previous one is interrupted before its replacement is
        // stored.
        if (searchTask != null) {
            searchTask.interrupt();
        }
        if (customPoint == null) {
            // Without a custom point the whole bounding box is searched; with one, a radius of
            // 1000 around that point and no bounds.
            searchTask = new MapRegistration(context, new SearchCallback(), mapScreen.mapConfiguration, mapScreen.mapState, bounds, true);
        } else {
            searchTask = new MapRegistration(context, new SearchCallback(), mapScreen.mapConfiguration, mapScreen.mapState, null, customPoint, 1000, true);
        }
        searchTask.start();
    }

    /**
     * Replaces the map settings listener by the given one.
     *
     * @param listener the new listener object
     */
    public void replaceMapListener(MapSettings.MapSettingsListener listener) {
        // The old listener is detached before the new one is stored; passing null only detaches.
        if (mapListener != null) {
            mapScreen.mapState.listeners.remove(mapListener);
        }
        if (listener != null) {
            mapScreen.mapState.listeners.add(listener);
        }
        mapListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load layout
        View view = inflater.inflate(R.layout.haf_map_list_fragment, container, false);

        // Label describing the center from which distances are measured
        distanceDescription = (TextView) view.findViewById(de.talnolor.common.R.id.text_distance_descr);
        String txt = context.getString(de.talnolor.common.R.string.haf_tablemapview_distance_descr_prefix, context.getString(de.talnolor.common.R.string.haf_tablemapview_distance_descr_center));
        distanceDescription.setText(txt);

        // Link the empty view shown while loading or without data
        emptyView = (EmptyAdapterView) view.findViewById(de.talnolor.common.R.id.text_error_message);
        emptyView.setText(context.getString(de.talnolor.common.R.string.haf_message_map_no_data));

        listView = (ListView) view.findViewById(de.talnolor.common.R.id.list_map_station);
        // Item clicks are only wired when map modes exist; the handler checks again on each click.
        if (settings.hasMapModes()) {
            listView.setOnItemClickListener(new ItemClickHandler());
        }
        listAdapter = new StationAdapter(context);
        listView.setAdapter(listAdapter);
        // listPaddingBottom must be set before the view is created; later changes are not applied
        // to an existing view.
        listView.setPadding(0, 0, 0, listPaddingBottom);

        // Added on each view creation and removed in onDestroyView, so the listener is registered
        // only while the view exists.
        mapScreen.mapState.listeners.add(mapListener);

        return view;
    }


    @Override
    public void onDestroyView() {
        mapScreen.mapState.removeListener(mapListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Each resume starts a fresh search, interrupting any still running.
        super.onResume();
        // Reload the list
        reload();
    }

    /**
     * Sets the area of the list from the points of the given options and reloads the list if the fragment is resumed.
     * A single point becomes the search center unless the options are visible.
     *
     * @param options the map options containing the coordinates which should be focused
     */
    public void zoom(MapOptions options) {
        // Options without points change nothing and trigger no reload.
        if (options.points != null) {
            // Several points, or visible options, set a new bounding box and clear the custom
            // center. Exactly one point with options not visible becomes the center and leaves
            // bounds unchanged.
            if (options.isVisible() || (options.points.length != 1)) {
                customPoint = null;
                this.bounds = GeoUtils.boundingBox(options.points);

            } else {
                customPoint = options.points[0];
            }
            // When not resumed, the new area is picked up by the reload in onResume.
            if (isResumed()) {
                reload();
            }
        }
    }

    /**
     * Compares based on the distance between the stations position and the search center.
     */
    private class DistanceComparator implements Comparator<MapMarker> {
        @Override
        public int compare(MapMarker lhs, MapMarker rhs) {
            // Negative when lhs is closer, so sorting puts the nearest location first. Each call
            // recomputes both distances and the center.
            return distanceFromCenter(MapListFragment.this, lhs.location) - distanceFromCenter(MapListFragment.this, rhs.location);
        }
    }

    /**
     * Click handler which points the user to the selected location on the
     * map.
     */
    @SuppressWarnings("rawtypes")
    public class ItemClickHandler implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            if (settings.hasMapModes()) {
                // position indexes the adapter's current list, which is the sorted search result.
                Location loc = listAdapter.items.get(position).location;
                mapScreen.selectLocation(loc, true);
                settings.setMapMode(settings.getCurrentMapMode());
            }
        }
    }

    /**
     * Holds the views of a single list entry.
     */
    public class ViewHolder {
        public TextView nameView;
        public ImageView icon;
        public TextView distanceView;
    }

    /**
     * Adapter which provides the data for the list view.
     */
    public class StationAdapter extends BaseAdapter {
        public List<MapMarker> items = Collections.emptyList();
        public Context context;

        public StationAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler relies on position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get a ViewHolder stored as tag; recycled rows reuse it so the lookups run
            // once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.haf_view_map_list_item, parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(de.talnolor.common.R.id.image_map_product_icon);
                holder.nameView = (TextView) convertView.findViewById(de.talnolor.common.R.id.text_map_location_name);
                holder.distanceView = (TextView) convertView.findViewById(de.talnolor.common.R.id.text_map_distance);

                convertView.setTag(holder);
            } else {
                // Recycle existing containers
                holder = (ViewHolder) convertView.getTag();
            }

            // Set texts for all elements of the list entry
            Location loc = items.get(position).location;
            holder.nameView.setText(loc.getName());

            // Marker icon of the location
            holder.icon.setImageBitmap(BitmapUtils.drawableToBitmap(new LocationMarkerIcon(context, loc).createDrawable()));

            // Format text for displaying the distance of the station
            String description = AppUtils.formatDistance(context, distanceFromCenter(MapListFragment.this, loc));
            // The distance is recomputed on each bind, from the current center.
            holder.distanceView.setText(description);

            return convertView;
        }
    }
}
