package app.stationboard.table;

import de.talnolor.android.R;

/**
 * A row with a text only, such as the note that no journey matches the filter.
 */
public class TextItem extends StationTableItem {
    public final CharSequence text;

    public TextItem(CharSequence text) {
        this.text = text;
    }

    @Override
    public int getViewType() {
        return R.layout.haf_view_stationtable_text;
    }
}
