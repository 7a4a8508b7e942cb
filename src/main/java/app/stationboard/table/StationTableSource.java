package app.stationboard.table;

import java.util.List;

/**
 * Makes the rows of the board from its journeys; updateItems makes them again for another filter
 * state.
 */
public interface StationTableSource {
    List<StationTableItem> createItems(boolean filterActive);

    List<StationTableItem> updateItems(boolean filterActive);
}
