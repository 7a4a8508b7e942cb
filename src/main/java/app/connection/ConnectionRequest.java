/*
 * Keeps everything a trip search needs beyond what the base request holds, and turns it into JSON
 * and back. Vias, their durations and the places to avoid sit in fixed arrays of three slots,
 * where an empty slot is null (or 0 for a duration); setVias, clearVias, the location map and
 * readJson all keep that length. Copies come from the copy constructor, which the mask
 * constructor, forAlternatives, create and serialize(int) all build on. writeJson and readJson run
 * the base class first and then handle this class's fields under the same keys.
 */
package app.connection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.data.FilterHash;
import app.events.request.ConnectionRequestBase;
import app.push.subscription.Connection;
import app.push.subscription.DelimitedKey;
import app.push.subscription.TalnolorDateTime;
import de.talnolor.data.Location;
import de.talnolor.data.TalnolorDataTypes;

/**
 * A trip request: start, target, vias and the places to avoid, the time, the products and the
 * options, and what a push subscription or a search on a trip adds. The data layer builds the
 * trip search from it (TripSearchRequestBuilder) and the stores keep it as JSON text.
 */
public class ConnectionRequest extends ConnectionRequestBase {
    public static final String TYPE = "connection";
    /**
     * Fixes the length of vias and viaDurations: setVias cuts longer input to this many slots, and
     * readJson passes it as the size for the vias it reads.
     */
    public static final int MAX_VIAS = 3;
    public static final int MAX_ANTI_VIAS = 3;

    /** The kinds of request: a plain search, or the search of an interval push subscription. */
    public static final class Mode {
        public static final int DEFAULT = 0;
        public static final int INTERVAL_PUSH = 1;

        private Mode() {
        }
    }

    public Location target;
    public String targetId;
    /**
     * Slot i of vias goes with slot i of viaDurations: clearVias resets both together, and
     * readJson sizes viaDurations to vias.length.
     */
    public Location[] vias = new Location[MAX_VIAS];
    public int[] viaDurations = new int[MAX_VIAS];
    public Location[] antiVias = new Location[MAX_ANTI_VIAS];
    public String[] lineFilterLines;
    /**
     * readJson also falls back to true when the key is missing.
     */
    public boolean lineFilterInclusive = true;
    public TalnolorDataTypes.RealtimeMode realtimeMode;
    /** The search-on-trip context: the reconstruction of the trip to find alternatives for. */
    public String sotContext;
    public boolean sotEnabled;
    /**
     * Holds one of the Mode constants; readJson falls back to DEFAULT.
     */
    public int mode = Mode.DEFAULT;
    /**
     * requestTag, initialized, currentLocation, previous, next, ageOutward and ageReturn are
     * copied by the copy constructor, but this class's writeJson doesn't write them, so a request
     * read back from its JSON has their default values.
     */
    public String requestTag;
    public String label;
    public int interval;
    public int timeOffset;
    public List<DelimitedKey> journeyFilters;
    public List<FilterHash> filterHashes;
    public boolean pushRequest;
    public boolean pushMode;
    public boolean initialized;
    public String storageId;
    public Location currentLocation;
    public int previous;
    public int next;
    public Boolean ageOutward;
    public Boolean ageReturn;

    /**
     * Only start, target and time are set; departure, search mode, options and products keep the
     * base class defaults.
     */
    public ConnectionRequest(Location start, Location target, TalnolorDateTime time) {
        this.start = start;
        this.target = target;
        this.requestTime = time;
    }

    public ConnectionRequest(Location start, Location target, TalnolorDateTime time, boolean departure) {
        this(start, target, time);
        this.departure = departure;
    }

    public ConnectionRequest(Location start, Location target, TalnolorDateTime time, TalnolorDataTypes.SearchMode searchMode) {
        this(start, target, time);
        this.searchMode = searchMode;
    }

    public ConnectionRequest(Location start, Location target, Location[] vias, TalnolorDateTime time) {
        this(start, target, time);
        setVias(vias);
    }

    public ConnectionRequest(Location start, Map<String, Object> options, String products, TalnolorDateTime time) {
        this(start, null, time);
        // The options go into a new map, so later changes to the caller's map don't reach this
        // request; null gives an empty map. With no target this request is not complete until a
        // target or targetId is set.
        this.options = options != null ? new LinkedHashMap<>(options) : new LinkedHashMap<>();
        this.products = products;
    }

    public ConnectionRequest(ConnectionRequest other) {
        super(other);
        target = other.target;
        targetId = other.targetId;
        // clone() and new ArrayList copy only the containers: a slot or list entry changed in the
        // copy leaves the original alone, but both share the same Location and key objects.
        vias = other.vias.clone();
        viaDurations = other.viaDurations.clone();
        antiVias = other.antiVias.clone();
        lineFilterLines = other.lineFilterLines != null ? other.lineFilterLines.clone() : null;
        lineFilterInclusive = other.lineFilterInclusive;
        realtimeMode = other.realtimeMode;
        sotContext = other.sotContext;
        sotEnabled = other.sotEnabled;
        mode = other.mode;
        requestTag = other.requestTag;
        label = other.label;
        interval = other.interval;
        timeOffset = other.timeOffset;
        journeyFilters = other.journeyFilters != null ? new ArrayList<>(other.journeyFilters) : null;
        filterHashes = other.filterHashes != null ? new ArrayList<>(other.filterHashes) : null;
        pushRequest = other.pushRequest;
        pushMode = other.pushMode;
        initialized = other.initialized;
        storageId = other.storageId;
        currentLocation = other.currentLocation;
        previous = other.previous;
        next = other.next;
        ageOutward = other.ageOutward;
        ageReturn = other.ageReturn;
    }

    /**
     * A copy that keeps only what the mask selects of the options (see getOptionsKey): with bit 2
     * clear the option values, with bit 0 clear the products return to their defaults.
     */
    public ConnectionRequest(ConnectionRequest other, int mask) {
        // Example: mask 5 (bits 0 and 2 set) keeps options and products, mask 4 keeps options and
        // drops products, mask 0 drops both. No other bit is read here.
        this(other);
        if ((mask & 4) == 0) {
            resetOptions();
        }
        if ((mask & 1) == 0) {
            products = null;
        }
    }

    /** A request that searches alternatives to the given trip from its reconstruction. */
    public static ConnectionRequest forAlternatives(ConnectionRequest request, Connection connection) {
        // The copy keeps the original's reconstruction and everything else; only the
        // search-on-trip fields are added.
        ConnectionRequest alternative = new ConnectionRequest(request);
        alternative.sotContext = connection.getReconstructionKey();
        alternative.sotEnabled = true;
        return alternative;
    }

    /** A request that rebuilds the trip its reconstruction key names. */
    public static ConnectionRequest fromReconstructionKey(String key) {
        ConnectionRequest request = new ConnectionRequest(null, null, null);
        request.reconstruction = key;
        return request;
    }

    /** A request from the stored text of a context link; an empty request when it is unreadable. */
    public static ConnectionRequest fromContext(String context) {
        ConnectionRequest request = deserialize(ConnectionRequest.class, context);
        // When deserialize gives null, an empty request is returned instead, so callers never get
        // null from here.
        return request != null ? request : new ConnectionRequest(null, null, null);
    }

    /** A request for the subscription's route, with the connection's trip as reconstruction. */
    public static ConnectionRequest create(ConnectionRequest request, Connection connection) {
        ConnectionRequest created = request != null ? new ConnectionRequest(request) : new ConnectionRequest(null, null, null);
        if (connection != null) {
            created.reconstruction = connection.getReconstructionKey();
        }
        return created;
    }

    @Override
    public String getTypeName() {
        return TYPE;
    }

    public void setVias(Location[] newVias) {
        // A new array every time, so the length stays MAX_VIAS. Example: five vias keep only the
        // first three; one via leaves slots 1 and 2 null. viaDurations is not touched.
        vias = new Location[MAX_VIAS];
        if (newVias != null) {
            System.arraycopy(newVias, 0, vias, 0, Math.min(newVias.length, MAX_VIAS));
        }
    }

    public void clearVias() {
        vias = new Location[MAX_VIAS];
        viaDurations = new int[MAX_VIAS];
    }

    /** The vias that are set, by key "via0", "via1", ... */
    public Map<String, Location> getViaLocations() {
        Map<String, Location> map = new LinkedHashMap<>();
        for (int i = 0; i < vias.length; i++) {
            if (vias[i] != null) {
                // The key uses the slot index, so gaps keep their numbers: vias {A, null, C} gives
                // via0 and via2, the keys setLocationMap reads back.
                map.put("via" + i, vias[i]);
            }
        }
        return map;
    }

    @Override
    public Map<String, Location> getLocationMap() {
        // Base entries come first and target is put last, so on a repeated key the later put wins.
        Map<String, Location> map = super.getLocationMap();
        map.putAll(getViaLocations());
        for (int i = 0; i < antiVias.length; i++) {
            if (antiVias[i] != null) {
                map.put("antiVia" + i, antiVias[i]);
            }
        }
        if (target != null) {
            map.put("target", target);
        }
        return map;
    }

    @Override
    public void setLocationMap(Map<String, Location> locations) {
        super.setLocationMap(locations);
        // Only keys present in the map change a slot; others keep their value, so this merges into
        // the request rather than replacing it. A key present with a null value clears the slot.
        if (locations.containsKey("target")) {
            target = locations.get("target");
        }
        for (int i = 0; i < vias.length; i++) {
            if (locations.containsKey("via" + i)) {
                vias[i] = locations.get("via" + i);
            }
        }
        for (int i = 0; i < antiVias.length; i++) {
            if (locations.containsKey("antiVia" + i)) {
                antiVias[i] = locations.get("antiVia" + i);
            }
        }
    }

    /**
     * Back to a plain search with the chosen options: the trip an earlier search rebuilt or searched
     * on from is dropped, so the options apply to a new search.
     */
    public void reset() {
        // Start, target, vias, time, options and products stay as they are.
        reconstruction = null;
        sotContext = null;
        sotEnabled = false;
    }

    public void setRequestTime(TalnolorDateTime time, boolean departure) {
        // The base setTime gets the flag negated: departure true is passed as false.
        setTime(time, !departure);
    }

    public void setDepartureTime(TalnolorDateTime time, boolean keepMode) {
        this.requestTime = time;
        // With keepMode set, only the time changes and the departure flag keeps its current value.
        if (!keepMode) {
            this.departure = true;
        }
    }

    /** Sets the stored time again; with now set, a missing time becomes the current time. */
    public void restore(TalnolorDateTime time, boolean now) {
        // With no time and now false, the time is cleared.
        this.requestTime = time != null ? time : (now ? new TalnolorDateTime() : null);
    }

    /** Fills what a search needs: a missing time becomes now. */
    public void prepare() {
        if (requestTime == null) {
            requestTime = new TalnolorDateTime();
        }
    }

    /** The transport mask as a text of 0 and 1, one place a product. */
    public void setBitmask(String mask) {
        // Stored as the products text, the same field the mask constructor resets when bit 0 is
        // clear.
        this.products = mask;
    }

    public void setOption(String key, int value) {
        setOptionValue(key, value);
    }

    public void setOption(String key, boolean value) {
        setOptionValue(key, value);
    }

    /** Takes a bike along. */
    public void setWithBike(boolean withBike) {
        setOptionValue("bike", withBike);
    }

    /** The id of the journey the search on a trip starts from. */
    public String getJourneyId() {
        // Null when no part is set or the part has no info.
        return part != null && part.getInfo() != null ? part.getInfo().getKey() : null;
    }

    @Override
    public boolean isComplete() {
        // Both the base conditions and a target, given as a location or only by id, are required.
        return super.isComplete() && (target != null || targetId != null);
    }

    public boolean supportsOfflineSearch() {
        // An empty line filter array counts as no filter.
        return reconstruction == null && sotContext == null && part == null
                && (lineFilterLines == null || lineFilterLines.length == 0);
    }

    /** The stored form, as {@link #deserialize} reads it back. */
    public String getHash() {
        return serialize();
    }

    public String serialize(int mask) {
        // The mask is applied to a copy, so this request is left unchanged.
        return new ConnectionRequest(this, mask).serialize();
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);
        putLocation(json, "target", target);
        json.putOpt("targetId", targetId);
        putLocations(json, "vias", vias);
        putLocations(json, "antiVias", antiVias);
        JSONArray durations = new JSONArray();
        // Every slot is written, empty ones as 0, so the array always has MAX_VIAS entries.
        for (int d : viaDurations) {
            durations.put(d);
        }
        json.put("viaDurations", durations);
        if (lineFilterLines != null) {
            json.put("lineFilterLines", new JSONArray(java.util.Arrays.asList(lineFilterLines)));
        }
        json.put("lineFilterInclusive", lineFilterInclusive);
        if (realtimeMode != null) {
            json.put("realtimeMode", realtimeMode.name());
        }
        json.putOpt("sotContext", sotContext);
        json.put("sotEnabled", sotEnabled);
        json.put("mode", mode);
        json.putOpt("label", label);
        json.put("interval", interval);
        json.put("timeOffset", timeOffset);
        if (journeyFilters != null) {
            JSONArray filters = new JSONArray();
            for (DelimitedKey key : journeyFilters) {
                // Each key becomes first:second:third:fourth:number with null parts empty, e.g.
                // first "A", third "B", number 2 and the others null give "A::B::2"; readJson
                // turns it back with DelimitedKey.parse.
                filters.put(key.first + ":" + (key.second != null ? key.second : "") + ":"
                        + (key.third != null ? key.third : "") + ":" + (key.fourth != null ? key.fourth : "") + ":" + key.number);
            }
            json.put("journeyFilters", filters);
        }
        if (filterHashes != null) {
            JSONArray hashes = new JSONArray();
            for (FilterHash hash : filterHashes) {
                hashes.put(hash.value);
            }
            json.put("filterHashes", hashes);
        }
        json.put("pushRequest", pushRequest);
        json.put("pushMode", pushMode);
        json.putOpt("storageId", storageId);
    }

    @Override
    public void readJson(JSONObject json) throws JSONException {
        // The base fields are read first, in the same order writeJson writes them.
        super.readJson(json);
        target = getLocation(json, "target");
        targetId = json.optString("targetId", null);
        vias = getLocations(json, "vias", MAX_VIAS);
        antiVias = getLocations(json, "antiVias", MAX_ANTI_VIAS);
        // Sized to the vias just read; extra durations in the JSON are ignored and missing ones
        // stay 0.
        viaDurations = new int[vias.length];
        JSONArray durations = json.optJSONArray("viaDurations");
        for (int i = 0; durations != null && i < durations.length() && i < viaDurations.length; i++) {
            viaDurations[i] = durations.getInt(i);
        }
        JSONArray lines = json.optJSONArray("lineFilterLines");
        // When the key is absent the field keeps its current value, unlike the scalar fields below
        // that fall back to defaults; the same holds for realtimeMode, journeyFilters and
        // filterHashes.
        if (lines != null) {
            lineFilterLines = new String[lines.length()];
            for (int i = 0; i < lines.length(); i++) {
                lineFilterLines[i] = lines.getString(i);
            }
        }
        lineFilterInclusive = json.optBoolean("lineFilterInclusive", true);
        if (json.has("realtimeMode")) {
            // valueOf throws IllegalArgumentException for a name the enum doesn't have.
            realtimeMode = TalnolorDataTypes.RealtimeMode.valueOf(json.getString("realtimeMode"));
        }
        // A missing key gives null here, matching putOpt in writeJson, which writes nothing for
        // null.
        sotContext = json.optString("sotContext", null);
        sotEnabled = json.optBoolean("sotEnabled", false);
        mode = json.optInt("mode", Mode.DEFAULT);
        label = json.optString("label", null);
        interval = json.optInt("interval", 0);
        timeOffset = json.optInt("timeOffset", 0);
        JSONArray filters = json.optJSONArray("journeyFilters");
        if (filters != null) {
            journeyFilters = new ArrayList<>();
            for (int i = 0; i < filters.length(); i++) {
                journeyFilters.add(DelimitedKey.parse(filters.getString(i)));
            }
        }
        JSONArray hashes = json.optJSONArray("filterHashes");
        if (hashes != null) {
            filterHashes = new ArrayList<>();
            for (int i = 0; i < hashes.length(); i++) {
                filterHashes.add(new FilterHash(hashes.getString(i)));
            }
        }
        pushRequest = json.optBoolean("pushRequest", false);
        pushMode = json.optBoolean("pushMode", false);
        storageId = json.optString("storageId", null);
    }
}
