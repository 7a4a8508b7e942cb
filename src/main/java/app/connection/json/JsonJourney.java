/*
 * Journey view backed by a Gson JsonObject, with a copy constructor that serializes another
 * Journey into the same layout. Each getter reads its key from the stored object on every call, so
 * nothing is cached and edits to json show up at once. List properties are rebuilt through the
 * shared ConnectionJson Gson with IndexedList type tokens, and stops are wrapped in JsonStopover.
 * Attaching, routes and partial loading are not backed by the JSON: those methods do nothing or
 * return fixed values.
 */
package app.connection.json;

import app.push.net.HttpRequest;
import app.push.subscription.Attribute;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.IndexedList;
import app.push.subscription.Journey;
import app.push.subscription.Route;
import app.push.subscription.RouteKey;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;
import app.callback2.ProgressListener;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.hci.util.HciUtils;

import java.lang.reflect.Type;

public class JsonJourney implements Journey {
    /**
     * Type tokens keep IndexedList's generic element type, which a plain class literal would
     * erase; the getters and the copy constructor both use them, so writing and reading agree.
     */
    public static final Type stringsType = new TypeToken<IndexedList<String>>() {
    }.getType();
    public static final Type dayListType = new TypeToken<IndexedList<RouteKey>>() {
    }.getType();
    /**
     * Taken from ConnectionJson once per instance; the same converter writes and reads every tree
     * here.
     */
    public final Gson mapper = ConnectionJson.getGson();
    public final JsonObject json;

    /**
     * Wraps the given object without copying it, so later changes to it are visible through the
     * getters.
     */
    public JsonJourney(JsonObject json) {
        this.json = json;
    }

    @Override
    public int getProgressPercent() {
        // Returns -1 when absent. The copy constructor writes "prog" from the source journey.
        return HciUtils.getJsonInt(json, "prog", -1);
    }

    @Override
    public int getNumberOfStops() {
        // "stops" must be present. Valid getStop indices run from 0 to getNumberOfStops() - 1.
        return json.getAsJsonArray("stops").size();
    }

    @Override
    public IndexedList<String> getProductNames() {
        // Deserialized again on each call, so every call yields a new list; the copy constructor
        // writes "numbers" from getProductNames.
        return mapper.fromJson(json.get("numbers"), stringsType);
    }

    @Override
    public Stopover getStop(int idx) {
        // Each call builds a new JsonStopover over the element at idx; an index outside 0 to size
        // minus 1 makes JsonArray.get throw.
        return new JsonStopover(json.getAsJsonArray("stops").get(idx).getAsJsonObject());
    }

    @Override
    public IndexedList<String> getOperators() {
        return mapper.fromJson(json.get("names"), stringsType);
    }

    @Override
    public IndexedList<RouteKey> getSections() {
        return mapper.fromJson(json.get("opDays"), dayListType);
    }

    @Override
    public IndexedList<String> getLineNames() {
        return mapper.fromJson(json.get("dirs"), stringsType);
    }

    @Override
    public IndexedList<Attribute> getAttributes() {
        Type attributesType = new TypeToken<IndexedList<Attribute>>() {
        }.getType();
        return mapper.fromJson(json.get("attr"), attributesType);
    }

    @Override
    public RouteMessage getMessage(int idx) {
        // Messages are rebuilt from "msg" on each call; getMessageCount gives the bound for idx.
        return mapper.fromJson(json.getAsJsonArray("msg").get(idx), RouteMessage.class);
    }

    @Override
    public int getMessageCount() {
        return json.getAsJsonArray("msg").size();
    }

    @Override
    public TalnolorDateTime getDate() {
        return mapper.fromJson(json.get("depDate"), TalnolorDateTime.class);
    }

    @Override
    public int getLastPassedStopIndex() {
        // Like "prog", "prevStop" is written by the copy constructor from the source journey.
        return HciUtils.getJsonInt(json, "prevStop", -1);
    }

    /**
     * Copy constructor: reads each property from con once and writes it under the key its getter
     * reads, so the result can be read without con. Example: a source with 3 stops and 2 messages
     * yields "stops" with 3 objects and "msg" with 2 trees.
     */
    public JsonJourney(Journey con) {
        this.json = new JsonObject();
        json.add("depDate", mapper.toJsonTree(con.getDate(), TalnolorDateTime.class));
        json.addProperty("prog", con.getProgressPercent());
        json.addProperty("prevStop", con.getLastPassedStopIndex());
        JsonArray arr = new JsonArray();
        // Stops are stored as JsonStopover objects, which getStop wraps back into the same type.
        for (int i = 0; i < con.getNumberOfStops(); i++) {
            Stopover stop = con.getStop(i);
            JsonStopover jstop = new JsonStopover(stop);
            arr.add(jstop.json);
        }
        json.add("stops", arr);
        // This attributes token is built locally, here and in getAttributes, rather than kept in a
        // static field like the other two.
        Type attributesType = new TypeToken<IndexedList<Attribute>>() {
        }.getType();
        json.add("attr", mapper.toJsonTree(con.getAttributes(), attributesType));
        json.add("opDays", mapper.toJsonTree(con.getSections(), dayListType));
        json.add("names", mapper.toJsonTree(con.getOperators(), stringsType));
        json.add("numbers", mapper.toJsonTree(con.getProductNames(), stringsType));
        json.add("dirs", mapper.toJsonTree(con.getLineNames(), stringsType));
        // The empty array is added before the loop; JsonArray is held by reference, so messages
        // appended afterwards still end up in json, and a source with no messages leaves an empty
        // "msg" that getMessageCount reports as 0.
        JsonArray arr2 = new JsonArray();
        json.add("msg", arr2);
        for (int i = 0; i < con.getMessageCount(); i++) {
            arr2.add(mapper.toJsonTree(con.getMessage(i), RouteMessage.class));
        }
    }

    /**
     * Holds no request; the object is left unchanged and isAttached stays false.
     */
    @Override
    public void attach(HttpRequest request, ProgressListener listener) {

    }

    @Override
    public boolean isAttached() {
        return false;
    }

    @Override
    public boolean isPartial() {
        return false;
    }

    @Override
    public void setRoute(Route route) {

    }

    @Override
    public Route getRoute() {
        return null;
    }
}
