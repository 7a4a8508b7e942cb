/*
 * Turns the raw location list into shown rows: updateItems filters items by product mask, sorts
 * them by distance to referencePoint and stores the result in locations, which both the
 * RecyclerView methods and the ListView adapter from asListAdapter read. Each bound row gets a new
 * SummaryViewModel for its location and forwards taps to itemListener. Callers set items,
 * referencePoint and productFilter, then call updateItems or applyFilter for the rows to follow.
 */
package app.connection.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import app.common.GeoUtils;
import app.connection.summary.SummaryViewModel;
import de.talnolor.android.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.ui.view.LocationView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The rows of nearby locations: the found locations (items) that carry a product of the filter
 * (all for 0), nearest to the reference point first. A tap hands the location to itemListener.
 */
public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationHolder> {
    public final Context context;
    public final boolean showDistance;
    /**
     * Raw input only; rows are read from locations, so a change here shows only after updateItems.
     */
    public Vector<Location> items = new Vector<>();
    public List<Location> locations = new ArrayList<>();
    public GeoPoint referencePoint;
    public int productFilter;
    public Function1<Location, Unit> itemListener;

    public LocationListAdapter(Context context) {
        this(context, true);
    }

    public LocationListAdapter(Context context, boolean showDistance) {
        this.context = context;
        this.showDistance = showDistance;
    }

    /** Takes the items in again: filtered and sorted by distance. */
    public void updateItems() {
        List<Location> shown = new ArrayList<>();
        for (Location location : items) {
            // A bitwise test: with filter 6 (binary 110), a location of mask 4 is kept and one of
            // mask 1 is dropped.
            if (productFilter == 0 || (location.getProductMask() & productFilter) != 0) {
                shown.add(location);
            }
        }
        if (referencePoint != null) {
            // Collections.sort is stable, so locations at equal distance keep their order from
            // items; without a reference point the filtered order stays as it is.
            Collections.sort(shown, (a, b) -> Integer.compare(distance(a), distance(b)));
        }
        locations = shown;
        notifyDataSetChanged();
        // The ListView adapter exists only once asListAdapter has been called.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /** The same rows for a ListView, told of changes whenever the items are taken in again. */
    public BaseAdapter listAdapter;

    /**
     * The rows as a ListView adapter. Taps go to the list's item click listener, or to
     * itemListener when one is set.
     */
    public ListAdapter asListAdapter() {
        if (listAdapter == null) {
            listAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return locations.size();
                }

                @Override
                public Object getItem(int position) {
                    return locations.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row carries its holder as its tag (set just below), so that
                    // holder is reused; otherwise a new holder is inflated.
                    LocationHolder holder = convertView != null ? (LocationHolder) convertView.getTag() : onCreateViewHolder(parent, 0);
                    holder.view.setTag(holder);
                    onBindViewHolder(holder, position);
                    // onBindViewHolder always sets a click listener, so it is taken off again
                    // here; otherwise the row would swallow the tap before the ListView's item
                    // click handling.
                    if (itemListener == null) {
                        holder.view.setOnClickListener(null);
                        holder.view.setClickable(false);
                    }
                    return holder.view;
                }
            };
        }
        return listAdapter;
    }

    public void applyFilter() {
        updateItems();
    }

    public int distance(Location location) {
        // Locations without a point get Integer.MAX_VALUE and so sort after all others.
        return location.getPoint() != null ? GeoUtils.distanceMeters(referencePoint, location.getPoint()) : Integer.MAX_VALUE;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LocationView view = (LocationView) LayoutInflater.from(parent.getContext()).inflate(R.layout.haf_view_location, parent, false);
        return new LocationHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationHolder holder, int position) {
        Location location = locations.get(position);
        SummaryViewModel viewModel = new SummaryViewModel(context, location);
        // A row shows a distance from referencePoint only when showDistance is set.
        viewModel.geoPoint = showDistance ? referencePoint : null;
        holder.view.setViewModel(viewModel);
        holder.view.setOnClickListener(v -> {
            // itemListener is read at tap time, so a listener set after binding still receives the
            // tap.
            if (itemListener != null) {
                itemListener.invoke(location);
            }
        });
    }

    /** The row of one location. */
    public static class LocationHolder extends RecyclerView.ViewHolder {
        public final LocationView view;

        public LocationHolder(LocationView view) {
            super(view);
            this.view = view;
        }
    }
}
