/*
 * Gson deserializer for request options. deserialize walks the top-level entries and keeps JSON
 * null values as null. Every other value goes to readOption, which picks the option class from its
 * "type" field, with readInt and toValue converting single fields. A top level that is not an
 * object, an entry that is not an object, or an unknown type throws JsonParseException, so one
 * such entry fails the whole map.
 */
package app.data.request.options;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import de.talnolor.data.request.options.model.BoolRequestOption;
import de.talnolor.data.request.options.model.EnumerableRequestOption;
import de.talnolor.data.request.options.model.IntRequestOption;
import de.talnolor.data.request.options.model.RequestOption;
import de.talnolor.data.request.options.model.RequestOptionMap;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads an options file: a JSON object whose keys are the option keys and whose values describe
 * the options by "type" ("bool", "int" or "enum"), "default" and, by type, "min", "max", "step"
 * or "values". A key mapped to null is kept as null, so that merging the file takes the option
 * away (see {@link RequestOptionMap#optimize()}).
 */
public class RequestOptionsAdapter implements JsonDeserializer<RequestOptionMap> {

    @Override
    public RequestOptionMap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Arrays and primitives at the top level are rejected before any map is made.
        if (!json.isJsonObject()) {
            throw new JsonParseException("request options must be a JSON object");
        }
        RequestOptionMap options = new RequestOptionMap();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            options.put(entry.getKey(), value == null || value.isJsonNull() ? null : readOption(entry.getKey(), value));
        }
        return options;
    }

    private static RequestOption readOption(String key, JsonElement element) {
        if (!element.isJsonObject()) {
            throw new JsonParseException("option " + key + " must be a JSON object");
        }
        JsonObject option = element.getAsJsonObject();
        // A missing type matches no case below and is reported as an unknown type.
        String type = option.has("type") ? option.get("type").getAsString() : "";
        switch (type) {
            case "bool":
                // Without "default" the option gets a null default rather than false.
                return new BoolRequestOption(key, option.has("default") ? option.get("default").getAsBoolean() : null);
            case "int":
                // Each of the four fields is optional on its own, so
                // {"type":"int","default":5,"max":10} gives default 5, min null, max 10 and step
                // null.
                return new IntRequestOption(key, readInt(option, "default"), readInt(option, "min"),
                        readInt(option, "max"), readInt(option, "step"));
            case "enum": {
                // Without "values" the option has zero values.
                JsonArray array = option.has("values") ? option.getAsJsonArray("values") : new JsonArray();
                Object[] values = new Object[array.size()];
                // Values go through toValue, so [1,"a",true] becomes Integer 1, String "a" and
                // Boolean true, and the default is converted the same way as the values.
                for (int i = 0; i < values.length; i++) {
                    values[i] = toValue(array.get(i));
                }
                return new EnumerableRequestOption(key, values, option.has("default") ? toValue(option.get("default")) : null);
            }
            default:
                throw new JsonParseException("option " + key + " has unknown type '" + type + "'");
        }
    }

    private static Integer readInt(JsonObject option, String name) {
        JsonElement value = option.get(name);
        // An absent field and an explicit JSON null both give null, so the option cannot tell them
        // apart.
        return value == null || value.isJsonNull() ? null : value.getAsInt();
    }

    /** A JSON number becomes an Integer, a boolean a Boolean, anything else its text. */
    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return primitive.getAsInt();
            }
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
        }
        // String primitives reach this line and give their text.
        return element.getAsString();
    }
}
