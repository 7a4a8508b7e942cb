/*
 * Extends the station header data with two footer adapters and a loading flag, which the
 * overridden primary-action, secondary-action and loading hooks return unchanged.
 */
package app.location.lines;

import android.content.Context;

import app.connection.details.ListAdapterBase;
import app.connection.details.StationBoardFooterData;
import app.connection.summary.StationHeaderInfo;
import app.push.subscription.MessageHolder;

import de.talnolor.data.Location;

public class LocationLinesViewModel extends StationHeaderInfo {

    public LocationLinesViewModel(Context context, Location location) {
        super(context, location);
    }

    /**
     * Both footers stay null until assigned, and the getters return whatever is stored at the
     * time.
     */
    public StationBoardFooterData<MessageHolder> firstLines;
    public StationBoardFooterData<MessageHolder> secondLines;
    public boolean progressMode;
    /** Whether the board's info (the INFO setting) is offered; never on the location tab. */
    public boolean showInfo;

    @Override
    public ListAdapterBase getPrimaryAction() {
        return firstLines;
    }

    @Override
    public ListAdapterBase getSecondaryAction() {
        return secondLines;
    }

    @Override
    public boolean isLoading() {
        return progressMode;
    }

}
