/*
 * Gson deserializer for layers that resolves an object holding nothing but "id" from the
 * constructor's map, giving null if the id is absent. The shortcut applies only when the requested
 * type is exactly HaitiLayer; for any other type, and for objects with more members, a plain Gson
 * parses the JSON as the requested type and returns it as is.
 */
package app.map.cache;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.talnolor.maps.pojo.HaitiLayer;

import java.lang.reflect.Type;
import java.util.Map;

public class HaitiLayerDeserializer implements JsonDeserializer {
    public Map<String, HaitiLayer> layers;
    public Gson converter;

    public HaitiLayerDeserializer(Map<String, HaitiLayer> layers) {
        this.layers = layers;
        this.converter = new Gson();
    }

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        json.getAsJsonObject();
        JsonObject fields = json.getAsJsonObject();
        HaitiLayer layer;
        // An object holding only an "id" refers to an already known layer
        if (fields.entrySet().size() == 1 && fields.has("id") && type == HaitiLayer.class) {
            layer = this.layers.get(fields.get("id").getAsString());
        } else {
            layer = this.converter.fromJson(json, type);
        }
        return layer;
    }
}
