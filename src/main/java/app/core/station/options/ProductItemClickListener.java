package app.core.station.options;

import android.view.View;
import android.view.ViewGroup;

import de.talnolor.location.stationtable.StationTableOverviewOptions;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.CustomListView;

/**
 * Counts taps on the product filter of the station board options; the new selection itself
 * reaches the options through the bar's selection listener.
 */
public class ProductItemClickListener implements CustomListView.OnItemClickListener {

    public final StationTableOverviewOptions options;

    public ProductItemClickListener(StationTableOverviewOptions options) {
        this.options = options;
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        Webbug.trackEvent("stationboard-smartfilter-pressed");
    }
}
