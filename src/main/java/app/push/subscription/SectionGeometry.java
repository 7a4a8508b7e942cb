package app.push.subscription;

import app.display.LineStyleData;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

import java.util.List;
import java.util.Map;

/**
 * Shape of one section: its points, line style info and optional locations by index.
 */
public class SectionGeometry {
    public final List<GeoPoint> points;

    public LineInfo info;

    public Map<Integer, Location> locations;

    public SectionGeometry(List<GeoPoint> points, Leg section) {
        this.points = points;
        // Style is derived from the section's destination line info, so section must not be null.
        this.info = new LineStyleData(section.getDestination());
    }

    public SectionGeometry(List<GeoPoint> points, LineInfo info) {
        this.points = points;
        this.info = info;
    }

    public Location getLocation(int index) {

        // Returns null when no map is set or nothing is stored under the index. With keys {0, 5},
        // index 5 returns its location.
        return locations != null ?
                locations.get(index) : null;
    }
}
