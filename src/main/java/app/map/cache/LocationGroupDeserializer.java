/*
 * Gson deserializer for location groups that resolves references by id. A full object is parsed by
 * its own Gson, which has CollectionSerializer registered for Collection. An object holding only
 * "id" is taken from the constructor's map, and if that group has layers they make a round trip:
 * the local Gson turns them into a JSON tree, and the calling context reads it back as a list of
 * LocationLayer, so the caller's registered adapters decide how each layer is built. The new list
 * is written into the stored group itself, so later lookups see it too.
 */
package app.map.cache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;

import app.request.task.CollectionSerializer;

import de.talnolor.maps.pojo.LocationGroup;
import de.talnolor.maps.pojo.LocationLayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LocationGroupDeserializer implements JsonDeserializer {

    /**
     * Target type for the layer round trip; a type token keeps the LocationLayer element type,
     * which a plain class literal would lose to erasure.
     */
    public Type listType = new TypeToken<ArrayList<LocationLayer>>() {
    }.getType();

    public Map<String, LocationGroup> groups;
    public Gson converter;

    public LocationGroupDeserializer(Map<String, LocationGroup> groups) {
        this.groups = groups;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Collection.class, new CollectionSerializer());
        this.converter = builder.create();
    }

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        json.getAsJsonObject();
        JsonObject fields = json.getAsJsonObject();
        LocationGroup result;
        // An object holding only an "id" refers to an already known group; its layers are resolved again
        if (fields.entrySet().size() == 1 && fields.has("id")) {
            result = this.groups.get(fields.get("id").getAsString());
            // A null or empty layer list is left as it is.
            if (result != null && !(result.getLocationLayer() == null || result.getLocationLayer().isEmpty())) {
                result.setLocationLayer((List) context.deserialize(this.converter.toJsonTree(result.getLocationLayer(), result.getLocationLayer().getClass()), this.listType));
            }
        } else {
            result = Primitives.wrap(LocationGroup.class).cast(this.converter.fromJson(json, LocationGroup.class));
        }
        return result;
    }
}
