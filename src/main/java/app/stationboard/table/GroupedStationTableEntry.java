package app.stationboard.table;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.journeyinfo.StationBoardInfo;
import app.push.subscription.AttributedPart;
import de.talnolor.android.R;

/**
 * A row of the grouped board: the next journeys of one line and direction in one row.
 */
public class GroupedStationTableEntry extends StationTableEntry {
    public final StationBoardInfo groupedData;
    public View.OnClickListener clickListener;

    public GroupedStationTableEntry(Context context, List<AttributedPart> journeys, boolean departures) {
        this.groupedData = new StationBoardInfo(context);
        groupedData.journeys = new ArrayList<>(journeys);
        groupedData.departures = departures;
        this.contentHash = journeys.isEmpty() ? 0 : (journeys.get(0).getHeadline() + "|" + journeys.get(0).getSummary()).hashCode();
        initialized = true;
    }

    /** The next journey of the group is chosen again as time goes by. */
    @Override
    public void bindContent() {
        groupedData.selectedIndex = 0;
    }

    @Override
    public int getViewType() {
        return R.layout.haf_view_stationtable_entry_grouped_view;
    }
}
