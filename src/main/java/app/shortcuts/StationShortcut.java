package app.shortcuts;

import app.shortcut.ShortcutTarget;
import app.stationinput.ConnectionRequest;

/**
 * A shortcut to the departure or arrival board of a stop.
 */
public class StationShortcut extends ShortcutTarget {
    public StationShortcut(ConnectionRequest request) {
        super(TYPE_STATION, null, new ConnectionRequest(request));
    }
}
