package app.data.request.location;

import java.util.ArrayList;
import java.util.List;

import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

/**
 * A location search: by the name of a location (mode 0), around a location (maxDistance) or in a
 * bounding box (firstCorner, secondCorner), for the kinds of location the type names.
 */
public class LocationSearchRequest {
    /** What is searched; the data layer sends the ordinal. */
    public enum Type {
        STATION, ADDRESS, ALL, STATION_ADDRESS, POI
    }

    public Location location;
    public Type type = Type.ALL;
    public GeoPoint point;
    /** 0 searches by the location's name, MODE_NEARBY around its coordinates. */
    public int mode;
    public static final int MODE_NEARBY = 1;
    public boolean boundingBox;
    public GeoPoint firstCorner;
    public GeoPoint secondCorner;
    public int zoomLevel;
    public List<String> layers;
    public int maxLocations;
    public int maxDistance = -1;
    public boolean includeAll = true;
    public boolean includeDetails;
    public List<String> products;

    public LocationSearchRequest() {
    }

    public LocationSearchRequest(LocationSearchRequest other) {
        location = other.location;
        type = other.type;
        point = other.point;
        mode = other.mode;
        boundingBox = other.boundingBox;
        firstCorner = other.firstCorner;
        secondCorner = other.secondCorner;
        zoomLevel = other.zoomLevel;
        layers = other.layers != null ? new ArrayList<>(other.layers) : null;
        maxLocations = other.maxLocations;
        maxDistance = other.maxDistance;
        includeAll = other.includeAll;
        includeDetails = other.includeDetails;
        products = other.products != null ? new ArrayList<>(other.products) : null;
    }

    public void setProducts(List<String> products) {
        this.products = products != null ? new ArrayList<>(products) : null;
    }

    public List<String> getProducts() {
        return products;
    }
}
