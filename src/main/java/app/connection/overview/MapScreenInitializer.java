package app.connection.overview;

import java.util.ArrayList;
import java.util.List;

import app.connection.ConnectionRequest;
import app.map.api.MapOptions;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;

/**
 * Frames the request screen's map, when it is not the expanding map, on the start and target of
 * the current request (those with a position). Without either the map is left as it is.
 */
public class MapScreenInitializer implements Runnable {
    public final ConnectionRequestFragment fragment;
    public final BasicMapScreen screen;

    public MapScreenInitializer(ConnectionRequestFragment fragment, BasicMapScreen screen) {
        this.fragment = fragment;
        this.screen = screen;
    }

    @Override
    public void run() {
        if (fragment.presenter == null) {
            return;
        }
        ConnectionRequest request = fragment.presenter.requestHolder.getValue();
        if (request == null) {
            return;
        }
        List<GeoPoint> points = new ArrayList<>();
        for (Location location : new Location[]{request.start, request.target}) {
            // A position of exactly (0, 0) counts as none.
            if (location != null && (location.getX() != 0 || location.getY() != 0)) {
                points.add(location.getPoint());
            }
        }
        if (points.isEmpty()) {
            return;
        }
        MapOptions options = new MapOptions();
        options.enabled = Boolean.TRUE;
        options.points = points.toArray(new GeoPoint[0]);
        screen.applyMapRequest(options);
    }
}
