/*
 * Stop data backed by a JsonObject, read through HciUtils helpers with per-key defaults and
 * through the shared Gson for the location, platforms, attributes and messages. Boolean flags come
 * from getJsonBoolean, and optional integers default to -1 or 0. "arrTime" and "depTime" are read
 * directly and must be present. Platforms go through readPlatform, which accepts either stored
 * shape. getDelay and getDepartureDelay are not stored and always return 0.
 */
package app.connection.json;

import app.push.subscription.Attribute;
import app.push.subscription.IndexedList;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.talnolor.data.Location;
import de.talnolor.data.Platform;

import app.hci.util.HciUtils;

import java.lang.reflect.Type;

/**
 * Stop backed by JSON. For every property, the getter and the copy constructor use the same key
 * (for example isDepartureCancelled with "depCancel", getArrivalTimezoneOffset with "arrTimezoneOffset"), so a copy
 * reads back the source values.
 */
public class JsonStopover implements Stopover {
    /**
     * One shared token keeps IndexedList's element type for both writing and reading "attr".
     */
    public static final Type attributesType = new TypeToken<IndexedList<Attribute>>() {
    }.getType();
    public final Gson mapper = ConnectionJson.getGson();
    public final JsonObject json;

    /**
     * Wraps the given object as is; JsonJourney and JsonJourneyConSection pass elements of their
     * "stops" arrays here, so the stop shares that array's object.
     */
    public JsonStopover(JsonObject json) {
        this.json = json;
    }

    @Override
    public boolean isDepartureCancelled() {
        return HciUtils.getJsonBoolean(json, "depCancel");
    }

    @Override
    public boolean isCancelled() {
        return HciUtils.getJsonBoolean(json, "arrCancel");
    }

    @Override
    public int getArrivalDelay() {
        // Unlike the HciUtils reads, there is no default: a missing "arrTime" makes
        // getAsJsonPrimitive yield null and this throws.
        return json.getAsJsonPrimitive("arrTime").getAsInt();
    }

    @Override
    public boolean isReachable() {
        return HciUtils.getJsonBoolean(json, "addStop");
    }

    @Override
    public boolean isDepartureTimeHidden() {
        return HciUtils.getJsonBoolean(json, "depHideTime");
    }

    // a platform is stored either as an object or as a plain name
    public final Platform readPlatform(String name) {
        // Example: {"depPl":"3"} gives a Platform built from "3"; an object is deserialized and
        // kept only if its platformType is non-null; a missing key or a JSON null gives null.
        JsonElement val = json.get(name);
        if (val == null || val instanceof JsonNull) return null;
        if (val instanceof JsonObject) {
            Platform plt = mapper.fromJson(json.get(name), Platform.class);
            return (plt == null || plt.platformType == null) ? null : plt;
        } else {
            return new Platform(val.getAsString());
        }
    }

    @Override
    public Platform getPlatform() {
        return readPlatform("arrPl");
    }

    @Override
    public boolean hasPlatformChange() {
        return HciUtils.getJsonBoolean(json, "depPlCh");
    }

    @Override
    public boolean isLast() {
        return HciUtils.getJsonBoolean(json, "arrPlCh");
    }

    @Override
    public int getArrivalTimezoneOffset() {
        // Defaults to 0 when absent, not -1 like the realtime times.
        return HciUtils.getJsonInt(json, "arrTimezoneOffset", 0);
    }

    @Override
    public boolean isArrivalDelayApproximate() {
        return HciUtils.getJsonBoolean(json, "arrApprDel");
    }

    @Override
    public int getRealtimeDepartureTime() {
        // -1 when absent; the copy constructor always writes "depRT", so a copy returns the
        // source's value.
        return HciUtils.getJsonInt(json, "depRT", -1);
    }

    @Override
    public IndexedList<Attribute> getAttributes() {
        return mapper.fromJson(json.get("attr"), attributesType);
    }

    @Override
    public RouteMessage getMessage(int idx) {
        // Messages are rebuilt on each call; indices at or beyond getMessageCount make
        // JsonArray.get throw.
        return mapper.fromJson(json.getAsJsonArray("msg").get(idx), RouteMessage.class);
    }

    @Override
    public int getMessageCount() {
        return json.getAsJsonArray("msg").size();
    }

    @Override
    public boolean isFirst() {
        return HciUtils.getJsonBoolean(json, "depApprDel");
    }

    @Override
    public boolean isArrivalTimeHidden() {
        return HciUtils.getJsonBoolean(json, "arrHideTime");
    }

    @Override
    public Location getLocation() {
        return mapper.fromJson(json.get("loc"), Location.class);
    }

    @Override
    public String toString() {
        // Prints the backing object as compact JSON text.
        return json.toString();
    }

    @Override
    public int getArrivalTime() {
        return HciUtils.getJsonInt(json, "arrRT", -1);
    }

    @Override
    public int getPlannedTime() {
        return HciUtils.getJsonInt(json, "depTimezoneOffset", 0);
    }

    @Override
    public int getDepartureTime() {
        // As with getArrivalDelay there is no default; a missing "depTime" throws.
        return json.getAsJsonPrimitive("depTime").getAsInt();
    }

    @Override
    public Platform getPlatformInfo() {
        return readPlatform("depPl");
    }

    /**
     * Copy constructor: each value is read from stop once and written under the key its getter
     * reads.
     */
    public JsonStopover(Stopover stop) {
        this.json = new JsonObject();
        json.add("loc", mapper.toJsonTree(stop.getLocation(), Location.class));
        // readPlatform treats a stored JSON null like a missing key, so a source without a
        // platform reads back as null.
        JsonElement depPl = mapper.toJsonTree(stop.getPlatformInfo(), Platform.class);
        if (depPl != null) {
            json.add("depPl", depPl);
        }
        JsonElement arrPl = mapper.toJsonTree(stop.getPlatform(), Platform.class);
        if (arrPl != null) {
            json.add("arrPl", arrPl);
        }
        HciUtils.putFlag(json, "depPlCh", stop.hasPlatformChange());
        HciUtils.putFlag(json, "arrPlCh", stop.isLast());
        json.addProperty("arrTime", stop.getArrivalDelay());
        json.addProperty("depTime", stop.getDepartureTime());
        json.addProperty("depTimezoneOffset", stop.getPlannedTime());
        json.addProperty("arrTimezoneOffset", stop.getArrivalTimezoneOffset());
        json.addProperty("arrRT", stop.getArrivalTime());
        json.addProperty("depRT", stop.getRealtimeDepartureTime());
        HciUtils.putFlag(json, "arrApprDel", stop.isArrivalDelayApproximate());
        HciUtils.putFlag(json, "depApprDel", stop.isFirst());
        json.add("attr", mapper.toJsonTree(stop.getAttributes(), attributesType));
        HciUtils.putFlag(json, "depCancel", stop.isDepartureCancelled());
        HciUtils.putFlag(json, "arrCancel", stop.isCancelled());
        HciUtils.putFlag(json, "addStop", stop.isReachable());
        HciUtils.putFlag(json, "arrHideTime", stop.isArrivalTimeHidden());
        HciUtils.putFlag(json, "depHideTime", stop.isDepartureTimeHidden());
        // The empty array is attached first and filled afterwards; a source with no messages
        // leaves an empty "msg", so the copy's getMessageCount is 0 rather than an error.
        JsonArray msg_arr = new JsonArray();
        json.add("msg", msg_arr);
        for (int i = 0; i < stop.getMessageCount(); i++) {
            msg_arr.add(mapper.toJsonTree(stop.getMessage(i), RouteMessage.class));
        }
    }

    @Override
    public int getDelay() {
        return 0;
    }

    @Override
    public int getDepartureDelay() {
        return 0;
    }
}
