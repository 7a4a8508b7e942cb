/*
 * Push subscription record stored as a flat JsonObject, built either by wrapping existing JSON or
 * by copying a PushChannel. Most values are kept as strings through HciUtils.putString, including
 * the active flag. Event types and parameters live in the "subscription_types" and "options"
 * arrays. Getters read straight from json with no caching, and setters overwrite keys in place.
 */
package app.connection.json;

import app.push.subscription.PushAboData;
import app.push.subscription.PushChannel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.List;

public class JsonSubscription implements PushAboData {
    public final JsonObject json;

    /**
     * Copies data's values under fixed keys: description to "id", status to "address", URL to
     * "language", and the platform enum by its name, which getPlatform turns back with valueOf.
     */
    public JsonSubscription(PushChannel data) {
        this.json = new JsonObject();
        HciUtils.putString(json, "id", data.getDescription());
        HciUtils.putString(json, "name", data.getName());
        HciUtils.putString(json, "address", data.getStatus());
        // The boolean is stored as the text "true" or "false".
        HciUtils.putString(json, "active", "" + data.isActive());
        HciUtils.putString(json, "type", data.getPlatform().name());

        JsonArray typeArray = new JsonArray();
        json.add("subscription_types", typeArray);
        // Each event type is stored by its enum name; getEventTypes turns names back with valueOf,
        // which throws IllegalArgumentException for a name that is not a constant.
        for (SubscriptionType type : data.getEventTypes()) {
            JsonPrimitive str = new JsonPrimitive(type.name());
            typeArray.add(str);
        }

        HciUtils.putString(json, "language", data.getUrl());
        // Creates "options"; getParameters reads that key without a check and throws if it is
        // missing.
        setParameters(data.getParameters());
    }

    public JsonSubscription(JsonObject json) {
        this.json = json;
    }

    @Override
    public String getId() {
        return HciUtils.getJsonString(json, "id");
    }

    @Override
    public void setTypes(List<SubscriptionType> types) {
        // Replaces the whole array rather than appending; duplicate types are stored as given.
        JsonArray typeArray = new JsonArray();
        for (SubscriptionType type : types) {
            JsonPrimitive str = new JsonPrimitive(type.name());
            typeArray.add(str);
        }
        json.add("subscription_types", typeArray);
    }

    @Override
    public String getDescription() {
        return HciUtils.getJsonString(json, "id");
    }

    @Override
    public ClientPlatform getPlatform() {
        String type = HciUtils.getJsonString(json, "type");
        // valueOf throws IllegalArgumentException when the stored name is not a constant of the
        // enum.
        return ClientPlatform.valueOf(type);
    }

    @Override
    public void setDescription(String description) {
        HciUtils.putString(json, "language", description);
    }

    @Override
    public void setActive(boolean b) {
        HciUtils.putString(json, "active", "" + b);
    }

    @Override
    public boolean isActive() {
        return HciUtils.getJsonBoolean(json, "active");
    }

    @Override
    public void setSubject(String str) {
        HciUtils.putString(json, "name", str);
    }

    @Override
    public String getName() {
        return HciUtils.getJsonString(json, "name");
    }

    @Override
    public void setKey(String str) {
        HciUtils.putString(json, "address", str);
    }

    @Override
    public List<AboParameter> getParameters() {
        ArrayList<AboParameter> list = new ArrayList<>();
        // Every element must be an object, since AboParameter.fromJson is given getAsJsonObject().
        JsonArray opt = json.get("options").getAsJsonArray();
        for (JsonElement val : opt) {
            list.add(AboParameter.fromJson(val.getAsJsonObject()));
        }
        return list;
    }

    @Override
    public void setParameters(List<AboParameter> parameters) {
        JsonArray jarr = new JsonArray();
        json.add("options", jarr);
        for (AboParameter param : parameters) {
            jarr.add(param.toJson());
        }
    }

    @Override
    public String getStatus() {
        return HciUtils.getJsonString(json, "address");
    }

    @Override
    public String getUrl() {
        return HciUtils.getJsonString(json, "language");
    }

    @Override
    public List<SubscriptionType> getEventTypes() {
        ArrayList<SubscriptionType> types = new ArrayList<>();
        JsonArray sub_array = json.get("subscription_types").getAsJsonArray();
        // The loop variable shadows the json field; inside the loop, json is the array element,
        // not the subscription object.
        for (JsonElement json : sub_array) {
            types.add(SubscriptionType.valueOf(json.getAsString()));
        }
        return types;
    }
}
