package app.fenlaza;

import app.fenlaza.listeners.StationBoardSettings;
import de.talnolor.location.stationtable.StationTableOverviewOptions;

/**
 * The options overlay of the board: its switches set the group and countdown modes of the
 * settings.
 */
public class OverlayOptionsCallback implements StationTableOverviewOptions.OptionsCallback {
    public final StationTableOverviewFragment fragment;
    public final StationBoardSettings settings;

    public OverlayOptionsCallback(StationTableOverviewFragment fragment, StationBoardSettings settings) {
        this.fragment = fragment;
        this.settings = settings;
    }
}
