/*
 * Builds the grouped board's rows by sorting the entries into lines, then directions, then
 * journeys. Linked hash maps keep the order in which each line and direction first appears. The
 * result is the message row when it has messages, then a head row per line with one entry row per
 * direction, then the footer.
 */
package app.stationboard.table;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.journeyinfo.StationBoardInfo;
import app.push.subscription.AttributedPart;

/**
 * The rows of the grouped board: the stop's messages, then for each line a head row and one row
 * per direction with its next journeys, in the order the lines first depart; then the footer.
 */
public class GroupedDataSource extends UngroupedDataSource {
    public GroupedDataSource(Context context, StationTableData data, MessageHeaderAdapter header, StationTableFooter footer) {
        super(context, data, header, footer);
    }

    @Override
    public List<StationTableItem> createItems(boolean filterActive) {
        List<StationTableItem> items = new ArrayList<>();
        // The message row is added only while it holds messages.
        if (header.isVisible()) {
            items.add(header);
        }
        boolean departures = isDepartures();
        // Example: entries 1 S1/A, 2 S2/B, 3 S1/C, 4 S1/A give S1 {A: 1,4; C: 3} and S2 {B: 2}.
        // The rows are then head S1, S1/A, S1/C, head S2, S2/B.
        Map<String, Map<String, List<AttributedPart>>> lines = new LinkedHashMap<>();
        for (AttributedPart part : data.entries) {
            // A missing headline or summary is grouped under the empty string, so such journeys
            // share one group.
            String line = part.getHeadline() != null ? part.getHeadline() : "";
            String direction = part.getSummary() != null ? part.getSummary() : "";
            Map<String, List<AttributedPart>> directions = lines.get(line);
            if (directions == null) {
                directions = new LinkedHashMap<>();
                lines.put(line, directions);
            }
            List<AttributedPart> journeys = directions.get(direction);
            if (journeys == null) {
                journeys = new ArrayList<>();
                directions.put(direction, journeys);
            }
            journeys.add(part);
        }
        int index = 0;
        for (Map.Entry<String, Map<String, List<AttributedPart>>> line : lines.entrySet()) {
            // This cannot fail on empty: a line and a direction are created only when a journey is
            // added to them.
            AttributedPart first = line.getValue().values().iterator().next().get(0);
            StationBoardInfo info = new StationBoardInfo(context);
            List<Drawable> icons = info.getProductIcons(first);
            // The index counts head rows only, starting at 0. The icon is the first product icon
            // of the line's first journey, or null.
            items.add(new StationTableGroupHeader(index++, line.getKey(), icons != null && !icons.isEmpty() ? icons.get(0) : null));
            for (List<AttributedPart> journeys : line.getValue().values()) {
                items.add(new GroupedStationTableEntry(context, journeys, departures));
            }
        }
        // The footer is added even when there are no entries.
        items.add(footer);
        return items;
    }
}
