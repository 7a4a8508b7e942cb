/*
 * Holds the date row that opens a new day on the station board. The constructor formats the given
 * day once, in the default locale, into a medium-style short text and a full-style description
 * text.
 */
package app.stationboard.table;

import java.text.DateFormat;

import app.push.subscription.TalnolorDateTime;
import de.talnolor.android.R;

/**
 * The row that starts the journeys of a new day.
 */
public class StationTableDateEntry extends StationTableItem {
    public final TalnolorDateTime date;
    public final CharSequence normalText;
    public final CharSequence descriptionText;

    public StationTableDateEntry(TalnolorDateTime date) {
        this.date = date;
        this.normalText = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date.toDate());
        this.descriptionText = DateFormat.getDateInstance(DateFormat.FULL).format(date.toDate());
    }

    @Override
    public int getViewType() {
        return R.layout.haf_view_stationtable_overview_date;
    }
}
