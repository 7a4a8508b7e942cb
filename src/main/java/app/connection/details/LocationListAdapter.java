package app.connection.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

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
            if (productFilter == 0 || (location.getProductMask() & productFilter) != 0) {
                shown.add(location);
            }
        }
        if (referencePoint != null) {
            Collections.sort(shown, (a, b) -> Integer.compare(distance(a), distance(b)));
        }
        locations = shown;
    }

    public void applyFilter() {
        updateItems();
    }

    public int distance(Location location) {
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
        viewModel.geoPoint = showDistance ? referencePoint : null;
        holder.view.setViewModel(viewModel);
        holder.view.setOnClickListener(v -> {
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
