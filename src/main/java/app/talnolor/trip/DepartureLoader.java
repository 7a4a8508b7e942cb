package app.talnolor.trip;

import app.common.IconKeyProvider;
import app.push.subscription.ExtendedSection;
import app.push.subscription.Route;
import app.push.subscription.SectionGeometry;
import app.push.subscription.Stopover;

import de.talnolor.data.Location;
import de.talnolor.data.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the route of a journey section of an offline plan connection: the line through the
 * section's stops, in their order, drawn in the section's line style.
 */
public class DepartureLoader {
    public final ResponseReader data;
    public final int connIndex;
    public final IconKeyProvider iconMapper;

    public DepartureLoader(ResponseReader data, int connIndex, IconKeyProvider iconMapper) {
        this.data = data;
        this.connIndex = connIndex;
        this.iconMapper = iconMapper;
    }

    /**
     * The route of the section (a journey section of connection connIndex read from data). Stops
     * without coordinates are left out; null when fewer than two stops have them.
     */
    public Route loadRoute(ExtendedSection section) {
        List<GeoPoint> points = new ArrayList<>();
        for (int i = 0; i < section.getNumberOfStops(); i++) {
            Stopover stop = section.getStop(i);
            Location location = stop != null ? stop.getLocation() : null;
            if (location != null && (location.getX() != 0 || location.getY() != 0)) {
                points.add(location.getPoint());
            }
        }
        if (points.size() < 2) {
            return null;
        }
        Route.Builder builder = new Route.Builder();
        builder.add(new SectionGeometry(points, section));
        return builder.build();
    }
}
