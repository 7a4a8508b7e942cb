package app.search;

import de.talnolor.data.Location;
import de.talnolor.trm.TrmLocationType;

/**
 * What a screen shows, for its tutorial overlays and tracking: the kind of screen and, where it
 * has one, the location it is about and the role of that location.
 */
public class SearchRequest {
    public final RequestType type;
    public final TrmLocationType locationType;
    public final Location location;

    public SearchRequest(RequestType type) {
        this(type, null, null);
    }

    public SearchRequest(RequestType type, TrmLocationType locationType, Location location) {
        this.type = type;
        this.locationType = locationType;
        this.location = location;
    }

    public RequestType getType() {
        return type;
    }

    public TrmLocationType getLocationType() {
        return locationType;
    }

    public Location getLocation() {
        return location;
    }
}
