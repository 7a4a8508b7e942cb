/*
 * Gson deserializer for bounding boxes that lets JSON refer to a box by id. An object whose only
 * member is "id" is resolved from the map given to the constructor, yielding null for an unknown
 * id. Any other object is parsed in full by a separate plain Gson instance, so adapters registered
 * on the calling Gson do not apply inside it, and parsed boxes are not added to the map.
 */
package app.map.cache;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.Primitives;

import de.talnolor.maps.pojo.BoundingBox;

import java.lang.reflect.Type;
import java.util.Map;

public class BoundingBoxDeserializer implements JsonDeserializer {
    public Map<String, BoundingBox> boxes;
    public Gson converter;

    public BoundingBoxDeserializer(Map<String, BoundingBox> boxes) {
        this.boxes = boxes;
        this.converter = new Gson();
    }

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // A JSON element that is not an object makes Gson throw here, before the id check.
        json.getAsJsonObject();
        JsonObject fields = json.getAsJsonObject();
        Object bbox;
        // An object holding only an "id" refers to an already known entry
        if (fields.entrySet().size() == 1 && fields.has("id")) {
            bbox = this.boxes.get(fields.get("id").getAsString());
        } else {
            bbox = Primitives.wrap(BoundingBox.class).cast(this.converter.fromJson(json, BoundingBox.class));
        }
        return bbox;
    }
}
