package app.stationboard.table;

import java.util.ArrayList;
import java.util.List;

import app.push.subscription.AttributedPart;
import app.push.subscription.ItemList;

/**
 * The journeys of a loaded board as the list shows them: all journeys, the ones the product
 * filter lets through, and whether the list must show the day (journeys of other days) and the
 * realtime legend (journeys with and without realtime).
 */
public class StationTableData {
    public final ItemList allJourneys;
    public final ItemList itemList;
    public final List<AttributedPart> entries;
    public final boolean variedPlatforms;
    public final boolean showDay;
    public final boolean showRealtime;

    public StationTableData(ItemList allJourneys, List<AttributedPart> entries, boolean variedPlatforms, boolean variedStates) {
        this.allJourneys = allJourneys;
        this.itemList = allJourneys;
        this.entries = entries != null ? entries : new ArrayList<>();
        this.variedPlatforms = variedPlatforms;
        this.showRealtime = variedStates;
        boolean days = false;
        int firstDay = -1;
        for (AttributedPart part : this.entries) {
            if (part.getRoute() == null) {
                continue;
            }
            int day = part.getRoute().daysSince1980();
            if (firstDay == -1) {
                firstDay = day;
            } else if (day != firstDay) {
                days = true;
                break;
            }
        }
        this.showDay = days;
    }
}
