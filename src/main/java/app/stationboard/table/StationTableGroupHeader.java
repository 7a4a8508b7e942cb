package app.stationboard.table;

import android.graphics.drawable.Drawable;

import de.talnolor.android.R;

/**
 * The head row of a group of journeys of one line: the line's name and product icon.
 */
public class StationTableGroupHeader extends StationTableItem {
    public final int prodGroupIndex;
    public final String lineName;
    public final Drawable icon;

    public StationTableGroupHeader(int prodGroupIndex, String lineName, Drawable icon) {
        this.prodGroupIndex = prodGroupIndex;
        this.lineName = lineName;
        this.icon = icon;
    }

    @Override
    public int getViewType() {
        return R.layout.haf_view_stationtable_entry_group_header;
    }
}
