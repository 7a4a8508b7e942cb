package app.core.station.options;

import de.talnolor.location.stationtable.StationTableOverviewOptions;

/**
 * The same for the second dimmed area some option layouts have: a tap there closes the options.
 */
public class BlackBg2TouchListener extends BlackBgTouchListener {

    public BlackBg2TouchListener(StationTableOverviewOptions options) {
        super(options);
    }
}
