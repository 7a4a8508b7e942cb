package app.location.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.connection.summary.SummaryViewModel;
import app.data.request.location.LocationSearchRequest;

/**
 * A tap on a location row: the adapter's listener is told of the row's location, with the kind
 * of locations a search around the position looks for (points of interest for the POI row,
 * stations for the others).
 */
public class ItemClickListener implements View.OnClickListener {
    public final RecyclerView.ViewHolder holder;
    public final SummaryViewModel viewModel;
    public final int position;

    public ItemClickListener(RecyclerView.ViewHolder holder, SummaryViewModel viewModel, int position) {
        this.holder = holder;
        this.viewModel = viewModel;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        RecyclerView.Adapter<?> adapter = holder.getBindingAdapter();
        if (adapter instanceof LocationSearchAdapter && ((LocationSearchAdapter) adapter).history != null) {
            LocationSearchRequest.Type type = viewModel.location.getType() == 95 ? LocationSearchRequest.Type.POI
                    : LocationSearchRequest.Type.STATION;
            ((LocationSearchAdapter) adapter).history.onLocationSelected(viewModel.location, type.ordinal());
        }
    }
}
