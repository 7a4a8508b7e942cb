/*
 * Builds the two rows shown when the filter leaves nothing: a note saying there are no departures
 * or no arrivals, and the footer.
 */
package app.stationboard.table;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows when no journey passes the filter: the note and the footer.
 */
public class NoFilterMatchList implements StationTableSource {
    public final Context context;
    public final StationTableData data;
    public final StationTableFooter footer;

    public NoFilterMatchList(Context context, StationTableData data, StationTableFooter footer) {
        this.context = context;
        this.data = data;
        this.footer = footer;
    }

    @Override
    public List<StationTableItem> createItems(boolean filterActive) {
        List<StationTableItem> items = new ArrayList<>();
        // Defaults to departures when the list or its info is missing; arrivals are named only
        // when the info says it is not a departure board.
        boolean departures = data.itemList == null || data.itemList.getInfo() == null || data.itemList.getInfo().departure;
        items.add(new TextItem(context.getString(departures ? de.talnolor.common.R.string.haf_no_departures
                : de.talnolor.common.R.string.haf_no_arrivals)));
        items.add(footer);
        return items;
    }

    @Override
    public List<StationTableItem> updateItems(boolean filterActive) {
        // Nothing is updated in place; both rows are built anew on each call.
        return createItems(filterActive);
    }
}
