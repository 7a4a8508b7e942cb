package app.stationinput;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.events.request.ConnectionRequestBase;
import app.push.subscription.TalnolorDateTime;
import de.talnolor.data.Location;

/**
 * A departure or arrival board request: the stop (start), the time, departures or arrivals, and
 * the directions the board is limited to. Made from a trip request, it takes that request's start
 * and time.
 */
public class ConnectionRequest extends ConnectionRequestBase {
    public static final String TYPE = "stationtable";

    /** Where the time of a loaded board comes from. */
    public interface TimeSource {
        long currentMillis();
    }

    public static final TimeSource SYSTEM_TIME = System::currentTimeMillis;

    public Location[] directions;
    public TimeSource timeSource = SYSTEM_TIME;

    public ConnectionRequest(Location location, TalnolorDateTime time, boolean departure) {
        this.start = location;
        this.requestTime = time;
        this.departure = departure;
    }

    public ConnectionRequest(ConnectionRequest other) {
        super(other);
        directions = other.directions != null ? other.directions.clone() : null;
        timeSource = other.timeSource;
    }

    /** The board of a trip request's start at its time. */
    public ConnectionRequest(app.connection.ConnectionRequest request) {
        this(request.start, request.requestTime, request.departure);
        this.searchMode = request.searchMode;
    }

    @Override
    public String getTypeName() {
        return TYPE;
    }

    /** The text a shortcut to this board shows: the name of the stop. */
    public String getDescription() {
        return start != null ? start.getName() : "";
    }

    /** Limits the board to the products of the mask text. */
    public void setProductFilter(String products) {
        this.products = products;
    }

    @Override
    public Map<String, Location> getLocationMap() {
        Map<String, Location> map = super.getLocationMap();
        for (int i = 0; directions != null && i < directions.length; i++) {
            if (directions[i] != null) {
                map.put("direction" + i, directions[i]);
            }
        }
        return map;
    }

    @Override
    public void setLocationMap(Map<String, Location> locations) {
        super.setLocationMap(locations);
        for (int i = 0; directions != null && i < directions.length; i++) {
            if (locations.containsKey("direction" + i)) {
                directions[i] = locations.get("direction" + i);
            }
        }
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        putLocations(json, "directions", directions);
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        super.readJson(json);
        directions = json.has("directions") ? getLocations(json, "directions", 0) : null;
    }
}
