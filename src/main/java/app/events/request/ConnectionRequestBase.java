/*
 * Holds the fields shared by the app's search requests and turns them into JSON text and back.
 * serialize writes the "type" field from getTypeName and then calls writeJson; decode reads "type"
 * to choose a subclass, builds an empty one and lets readJson fill it, so a subclass with more
 * fields must extend both writeJson and readJson. Options sit in an insertion-ordered map that
 * setOptionValue creates when needed. The static helpers store each location as its string form
 * and read it back with Location.createLocation.
 */
package app.events.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.ConfigBase;
import app.push.subscription.Part;
import app.push.subscription.Stopover;
import app.push.subscription.TalnolorDateTime;
import de.talnolor.data.Location;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.request.options.model.RequestOptionMap;

/**
 * What every search request of the app holds: its start, the time, departure or arrival, the
 * search mode, the products and the option values. A request is stored as JSON text; the "type"
 * field names the kind of request, so decode gives back the same class.
 */
public abstract class ConnectionRequestBase {
    public static final String KEY_START = "start";

    public Location start;
    public String startId;
    public TalnolorDateTime requestTime;
    /**
     * True by default, and readJson also restores true when the field is missing.
     */
    public boolean departure = true;
    /**
     * readJson changes this only when "searchMode" is present; otherwise the value set by the
     * constructor stays.
     */
    public TalnolorDataTypes.SearchMode searchMode = TalnolorDataTypes.SearchMode.ONLINE_PREFERRED;
    public String products;
    public Map<String, Object> options = new LinkedHashMap<>();
    public String reconstruction;
    public Part part;
    public Stopover stop;
    public Location feeder;
    public Location fetcher;
    public boolean remoteOnly;

    public ConnectionRequestBase() {
    }

    /**
     * Copies the time and the options map, so changing them on the copy leaves the source alone;
     * the locations, part and stop are shared with the source. A null source leaves all defaults.
     */
    public ConnectionRequestBase(ConnectionRequestBase other) {
        if (other != null) {
            start = other.start;
            startId = other.startId;
            requestTime = other.requestTime != null ? new TalnolorDateTime(other.requestTime) : null;
            departure = other.departure;
            searchMode = other.searchMode;
            products = other.products;
            // A null map stays null here; setOptionValue makes a new one on its next call.
            options = other.options != null ? new LinkedHashMap<>(other.options) : null;
            reconstruction = other.reconstruction;
            part = other.part;
            stop = other.stop;
            feeder = other.feeder;
            fetcher = other.fetcher;
            remoteOnly = other.remoteOnly;
        }
    }

    /** The name stored in the "type" field of the JSON form. */
    public abstract String getTypeName();

    /** The definitions of the options this kind of request knows. */
    public RequestOptionMap getOptions() {
        // Null until ConfigBase has an instance.
        return ConfigBase.instance != null ? ConfigBase.instance.getConnectionOptions() : null;
    }

    public Object getOptionValue(String key) {
        return options != null ? options.get(key) : null;
    }

    public void setOptionValue(String key, Object value) {
        if (options == null) {
            options = new LinkedHashMap<>();
        }
        // Setting null removes the key rather than storing a null value.
        if (value == null) {
            options.remove(key);
        } else {
            options.put(key, value);
        }
    }

    public void resetOptions() {
        options = new LinkedHashMap<>();
    }

    /**
     * The option values as one text, sorted by key. The mask selects what is taken in: bit 0 the
     * products, bit 1 departure or arrival, bit 2 the option values, bit 3 the search mode.
     */
    public String getOptionsKey(int mask) {
        // With products "abc", departure true and options {b=2, a=1}, mask 7 gives
        // "P=abc;D=1;a=1;b=2;". The TreeSet sorts option keys, so maps with the same entries in a
        // different order give the same text; mask 0 gives "".
        StringBuilder key = new StringBuilder();
        if ((mask & 1) != 0 && products != null) {
            key.append("P=").append(products).append(';');
        }
        if ((mask & 2) != 0) {
            key.append("D=").append(departure ? 1 : 0).append(';');
        }
        if ((mask & 4) != 0 && options != null) {
            for (String k : new java.util.TreeSet<>(options.keySet())) {
                key.append(k).append('=').append(options.get(k)).append(';');
            }
        }
        if ((mask & 8) != 0 && searchMode != null) {
            key.append("M=").append(searchMode.name()).append(';');
        }
        return key.toString();
    }

    public String getOption(int mask) {
        return getOptionsKey(mask);
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    /**
     * With keepDefault set, a null keeps the current products; otherwise a null clears them.
     */
    public void setProducts(String products, boolean keepDefault) {
        if (products == null && keepDefault) {
            return;
        }
        this.products = products;
    }

    public Location getFeeder() {
        return feeder;
    }

    public Location getFetcher() {
        return fetcher;
    }

    /** Whether the request holds what a search needs. */
    public boolean isComplete() {
        // Only the start, as a location or an id, is checked.
        return start != null || startId != null;
    }

    public boolean isRemoteOnly() {
        return remoteOnly;
    }

    /** Sets the time; the app's callers pass false for a departure at that time, true for an arrival. */
    public void setTime(TalnolorDateTime time, boolean arrival) {
        this.requestTime = time;
        // arrival true stores departure false, and the reverse.
        this.departure = !arrival;
    }

    /** The request's locations by key: "start" and what the kind of request adds. */
    public Map<String, Location> getLocationMap() {
        // A missing start gives an empty map, not a null entry.
        Map<String, Location> map = new LinkedHashMap<>();
        if (start != null) {
            map.put(KEY_START, start);
        }
        return map;
    }

    public Map<String, Location> getLocations() {
        return getLocationMap();
    }

    public void setLocationMap(Map<String, Location> locations) {
        // Only a present key changes start; a key mapped to null sets it to null, and a missing
        // key leaves it as it is.
        if (locations.containsKey(KEY_START)) {
            start = locations.get(KEY_START);
        }
    }

    public void setLocations(Map<String, Location> locations) {
        setLocationMap(locations);
    }

    /** The stored form: the JSON text with the "type" field. */
    public String getRequestData() {
        return serialize();
    }

    public String serialize() {
        try {
            JSONObject json = new JSONObject();
            // The type goes in before the fields; a JSONException turns into an unchecked
            // exception so callers don't have to handle it.
            json.put("type", getTypeName());
            writeJson(json);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toJson() {
        return serialize();
    }

    public void writeJson(JSONObject json) throws JSONException {
        putLocation(json, "start", start);
        json.putOpt("startId", startId);
        // Stored as milliseconds; with no time the field is left out, and readJson then sets the
        // time to null.
        if (requestTime != null) {
            json.put("time", requestTime.getMillis());
        }
        json.put("departure", departure);
        if (searchMode != null) {
            json.put("searchMode", searchMode.name());
        }
        json.putOpt("products", products);
        json.putOpt("reconstruction", reconstruction);
        json.put("remoteOnly", remoteOnly);
        // An empty map isn't written; readJson reads it back as an empty map.
        if (options != null && !options.isEmpty()) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, Object> e : options.entrySet()) {
                o.put(e.getKey(), e.getValue());
            }
            json.put("options", o);
        }
        putLocation(json, "feeder", feeder);
        putLocation(json, "fetcher", fetcher);
    }

    public void readJson(JSONObject json) throws JSONException {
        start = getLocation(json, "start");
        startId = json.optString("startId", null);
        if (json.has("time")) {
            requestTime = new TalnolorDateTime().setMillis(json.getLong("time"));
        } else {
            requestTime = null;
        }
        departure = json.optBoolean("departure", true);
        if (json.has("searchMode")) {
            // An unknown mode name makes valueOf throw IllegalArgumentException, which decode
            // catches and turns into null.
            searchMode = TalnolorDataTypes.SearchMode.valueOf(json.getString("searchMode"));
        }
        products = json.optString("products", null);
        reconstruction = json.optString("reconstruction", null);
        remoteOnly = json.optBoolean("remoteOnly", false);
        // Always a new map, even when the JSON holds no options, so earlier values never remain.
        options = new LinkedHashMap<>();
        JSONObject o = json.optJSONObject("options");
        if (o != null) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                options.put(k, o.get(k));
            }
        }
        feeder = getLocation(json, "feeder");
        fetcher = getLocation(json, "fetcher");
    }

    public static void putLocation(JSONObject json, String key, Location location) throws JSONException {
        if (location != null) {
            // A null location writes nothing, and getLocation then gives null for the missing key.
            json.put(key, location.getLocationAsString());
        }
    }

    public static Location getLocation(JSONObject json, String key) {
        String value = json.optString(key, null);
        return value != null ? Location.createLocation(value) : null;
    }

    public static void putLocations(JSONObject json, String key, Location[] locations) throws JSONException {
        if (locations == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Location location : locations) {
            // Null entries are kept as JSON null so every location stays at its position.
            array.put(location != null ? location.getLocationAsString() : JSONObject.NULL);
        }
        json.put(key, array);
    }

    public static Location[] getLocations(JSONObject json, String key, int minLength) {
        JSONArray array = json.optJSONArray(key);
        int n = array != null ? array.length() : 0;
        // Pads with nulls up to minLength: two stored locations and minLength 3 give three slots
        // with the last one null; a missing key gives minLength nulls.
        Location[] result = new Location[Math.max(n, minLength)];
        for (int i = 0; i < n; i++) {
            String value = array.isNull(i) ? null : array.optString(i, null);
            result[i] = value != null ? Location.createLocation(value) : null;
        }
        return result;
    }

    /** Builds the request of the kind the "type" field names; null for null or unreadable text. */
    public static ConnectionRequestBase decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // Without a "type" field the text counts as an app.connection request; every type
            // other than the station input one also builds that class.
            String type = json.optString("type", app.connection.ConnectionRequest.TYPE);
            ConnectionRequestBase request;
            if (app.stationinput.ConnectionRequest.TYPE.equals(type)) {
                request = new app.stationinput.ConnectionRequest((Location) null, null, true);
            } else {
                request = new app.connection.ConnectionRequest(null, null, null);
            }
            request.readJson(json);
            return request;
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    public static ConnectionRequestBase parse(String text) {
        return decode(text);
    }

    public static ConnectionRequestBase create(String requestData) {
        return decode(requestData);
    }

    /** Decodes the text; null when it holds another kind of request than the class asked for. */
    public static <T extends ConnectionRequestBase> T deserialize(Class<T> type, String text) {
        ConnectionRequestBase request = decode(text);
        // isInstance is false for null, so null or unreadable text and a request of another kind
        // all give null.
        return type.isInstance(request) ? type.cast(request) : null;
    }

    public static <T extends ConnectionRequestBase> T fromJson(Class<T> type, String text) {
        return deserialize(type, text);
    }
}
