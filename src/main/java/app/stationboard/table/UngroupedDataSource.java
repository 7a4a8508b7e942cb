/*
 * Builds the flat row list of a station board from StationTableData. The list holds the message
 * header when it is visible, then one StationEntryItem per entry, then the shared footer. When
 * showDay is set, a StationTableDateEntry goes before each entry whose day differs from the last
 * dated one. Departures and multi-stop mode are computed once per build and passed to every entry
 * row.
 */
package app.stationboard.table;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.push.subscription.AttributedPart;

/**
 * The rows of the ungrouped board: the stop's messages, then the journeys in time order with a
 * date row where a new day starts (when the board spans days), then the footer. On boards of
 * several stops each journey shows its stop.
 */
public class UngroupedDataSource implements StationTableSource {
    public final Context context;
    public final StationTableData data;
    public final MessageHeaderAdapter header;
    public final StationTableFooter footer;

    public UngroupedDataSource(Context context, StationTableData data, MessageHeaderAdapter header, StationTableFooter footer) {
        this.context = context;
        this.data = data;
        this.header = header;
        this.footer = footer;
    }

    public boolean isDepartures() {
        // A missing item list or info counts as departures; only info with departure false gives
        // arrivals.
        return data.itemList == null || data.itemList.getInfo() == null || data.itemList.getInfo().departure;
    }

    public boolean isMultiStation() {
        // Leading null locations are skipped until a first non-null one is found, and later nulls
        // never count as a difference. Example: null, A, null, A, B returns true at B; A, null, A
        // returns false.
        Object first = null;
        for (AttributedPart part : data.entries) {
            Object location = part.getStop().getLocation();
            if (first == null) {
                first = location;
            } else if (location != null && !location.equals(first)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<StationTableItem> createItems(boolean filterActive) {
        List<StationTableItem> items = new ArrayList<>();
        if (header.isVisible()) {
            items.add(header);
        }
        boolean departures = isDepartures();
        boolean multi = isMultiStation();
        // Entries without a route neither get a date row nor change lastDay, so a date row appears
        // only where the day differs between dated entries.
        int lastDay = -1;
        for (AttributedPart part : data.entries) {
            if (data.showDay && part.getRoute() != null) {
                int day = part.getRoute().daysSince1980();
                if (day != lastDay) {
                    items.add(new StationTableDateEntry(part.getRoute()));
                    lastDay = day;
                }
            }
            items.add(new StationEntryItem(context, part, departures, multi));
        }
        items.add(footer);
        return items;
    }

    @Override
    public List<StationTableItem> updateItems(boolean filterActive) {
        // Every update builds the whole list afresh with new entry rows; the header and footer
        // stay the same objects.
        return createItems(filterActive);
    }
}
