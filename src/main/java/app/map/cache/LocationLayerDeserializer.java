/*
 * Gson deserializer for location layers: an object whose only member is "id" is looked up in the
 * map given to the constructor and yields null for an unknown id. Every other object is parsed by
 * a separate plain Gson instance into a new LocationLayer, so adapters registered on the calling
 * Gson are not used and the new layer is not stored in the map.
 */
package app.map.cache;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.Primitives;

import de.talnolor.maps.pojo.LocationLayer;

import java.lang.reflect.Type;
import java.util.Map;

public class LocationLayerDeserializer implements JsonDeserializer {
    public Map<String, LocationLayer> layers;
    public Gson converter;

    public LocationLayerDeserializer(Map<String, LocationLayer> layers) {
        this.layers = layers;
        this.converter = new Gson();
    }

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // A JSON element that is not an object makes Gson throw here.
        json.getAsJsonObject();
        JsonObject fields = json.getAsJsonObject();
        Object layer;
        // An object holding only an "id" refers to an already known layer
        if (fields.entrySet().size() == 1 && fields.has("id")) {
            layer = this.layers.get(fields.get("id").getAsString());
        } else {
            layer = Primitives.wrap(LocationLayer.class).cast(this.converter.fromJson(json, LocationLayer.class));
        }
        return layer;
    }
}
