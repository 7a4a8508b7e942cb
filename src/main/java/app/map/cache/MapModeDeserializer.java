/*
 * Gson deserializer for map modes: an object whose only member is "id" is taken from the map
 * passed to the constructor, or null when that id is unknown. Any other object is parsed in full
 * by a separate plain Gson instance into a new MapMode, which is returned without being added to
 * the map.
 */
package app.map.cache;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.Primitives;

import de.talnolor.maps.pojo.MapMode;

import java.lang.reflect.Type;
import java.util.Map;

public class MapModeDeserializer implements JsonDeserializer {
    public Map<String, MapMode> modes;
    public Gson converter;

    public MapModeDeserializer(Map<String, MapMode> modes) {
        this.modes = modes;
        this.converter = new Gson();
    }

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // A JSON element that is not an object makes Gson throw here.
        json.getAsJsonObject();
        JsonObject fields = json.getAsJsonObject();
        Object mode;
        // An object holding only an "id" refers to an already known mode
        if (fields.entrySet().size() == 1 && fields.has("id")) {
            mode = this.modes.get(fields.get("id").getAsString());
        } else {
            mode = Primitives.wrap(MapMode.class).cast(this.converter.fromJson(json, MapMode.class));
        }
        return mode;
    }
}
