package app.location.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.connection.summary.SummaryViewModel;

/**
 * A tap on a location row: the adapter's listener is told of the row's location, with the
 * row's position as request code.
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
            ((LocationSearchAdapter) adapter).history.onLocationSelected(viewModel.location, position);
        }
    }
}
