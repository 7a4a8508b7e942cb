/*
 * Holds the fields every JSON section shares, together with the Leg getters over them. Subclasses
 * either wrap JSON they were given or start from a Leg. The second constructor writes a Leg into a
 * new object under the same keys the getters read: name, depSt, arrSt, dist, dur, chgRating,
 * chgDur, attr and msg. Getters read the json field on each call, and several Leg members return
 * fixed values.
 */
package app.connection.json;

import app.push.subscription.Attribute;
import app.push.subscription.IndexedList;
import app.push.subscription.Leg;
import app.push.subscription.Route;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stopover;
import app.callback2.ProgressListener;
import app.push.net.HttpRequest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.talnolor.data.TalnolorDataTypes;

import java.lang.reflect.Type;

import app.hci.util.HciUtils;

public abstract class JsonSectionBase implements Leg {
    public final JsonObject json;
    public final Gson converter;

    public JsonSectionBase(JsonObject json) {
        converter = ConnectionJson.getGson();
        this.json = json;
    }

    public JsonSectionBase(Leg leg) {
        converter = ConnectionJson.getGson();
        json = new JsonObject();
        // name is omitted when null, so getName must cope with the key being absent.
        if (leg.getName() != null)
            json.addProperty("name", leg.getName());
        json.add("depSt", new JsonStopover(leg.getDepartureStop()).json);
        json.add("arrSt", new JsonStopover(leg.getArrivalStop()).json);
        json.addProperty("dist", leg.getDistance());
        json.addProperty("dur", leg.getDuration());
        json.add("chgRating", converter.toJsonTree(leg.getChangeRating(), TalnolorDataTypes.ChangeRating.class));
        // getIndex is stored under chgDur, and getIndex reads it back from that same key.
        json.addProperty("chgDur", leg.getIndex());
        // A TypeToken keeps the IndexedList element type, which a plain class literal would lose
        // to erasure, so Gson can write and read each Attribute.
        Type listOfAttributeType = (new TypeToken<IndexedList<Attribute>>() {
        }).getType();
        json.add("attr", converter.toJsonTree(leg.getAttributes(), listOfAttributeType));

        // The array is attached before it is filled, and JsonArray is held by reference, so the
        // messages added below still end up in json. For example, a leg with two messages gives
        // msg a size of 2, which getMessageCount then reports.
        final JsonArray msgArray = new JsonArray();
        json.add("msg", msgArray);
        for (int i = 0; i < leg.getMessageCount(); ++i) {
            msgArray.add(converter.toJsonTree(leg.getMessage(i), RouteMessage.class));
        }
    }

    /**
     * The data is already in json, so attach reports completion at once.
     */
    @Override
    public void attach(HttpRequest httpRequest, ProgressListener progressListener) {
        // nothing to load, only signal completion
        progressListener.onFinish();
    }

    @Override
    public IndexedList<Attribute> getAttributes() {
        Type listOfAttributeType = (new TypeToken<IndexedList<Attribute>>() {
        }).getType();
        return converter.fromJson(json.get("attr"), listOfAttributeType);
    }

    @Override
    public int getMinAltitude() {
        // No altitude is read from the JSON, so both altitude getters return -1.
        return -1;
    }

    @Override
    public int getMaxAltitude() {
        return -1;
    }

    @Override
    public boolean isMatching(boolean b) {
        return false;
    }

    @Override
    public boolean isAttached() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public int getDistance() {
        return json.getAsJsonPrimitive("dist").getAsInt();
    }

    @Override
    public RouteMessage getMessage(int i) {
        // i must be below getMessageCount().
        return converter.fromJson(json.getAsJsonArray("msg").get(i), RouteMessage.class);
    }

    @Override
    public int getMessageCount() {
        return json.getAsJsonArray("msg").size();
    }

    @Override
    public int getArrivalDelay() {
        return -1;
    }

    @Override
    public int getStopCount() {
        return -1;
    }

    @Override
    public String getName() {
        return HciUtils.getJsonString(json, "name");
    }

    @Override
    public Route getRoute() {
        return null;
    }

    @Override
    public void setRoute(Route route) {
    }

    @Override
    public Stopover getArrivalStop() {
        // Stopovers are new wrappers on each call, and depSt and arrSt must exist as objects.
        return new JsonStopover(json.getAsJsonObject("arrSt"));
    }

    @Override
    public TalnolorDataTypes.ChangeRating getChangeRating() {
        return converter.fromJson(json.get("chgRating"), TalnolorDataTypes.ChangeRating.class);
    }

    @Override
    public int getDuration() {
        return json.getAsJsonPrimitive("dur").getAsInt();
    }

    @Override
    public Stopover getDepartureStop() {
        return new JsonStopover(json.getAsJsonObject("depSt"));
    }

    @Override
    public int getIndex() {
        return json.getAsJsonPrimitive("chgDur").getAsInt();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
