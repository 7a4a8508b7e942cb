package app.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Maps JSON text to objects and back with gson. A plain instance uses gson's defaults;
 * {@link JsonMapperBuilder} makes one with registered adapters and options.
 */
public class JsonMapper {

    public final Gson gson;

    public JsonMapper() {
        this(new Gson());
    }

    public JsonMapper(Gson gson) {
        this.gson = gson;
    }

    /**
     * Reads one value of the given type from the reader; empty input gives null. Malformed JSON
     * or JSON that does not fit the type throws MappingException.
     */
    public <T> T read(Reader reader, Class<T> type) {
        try {
            return gson.fromJson(reader, type);
        } catch (JsonParseException e) {
            throw new MappingException("cannot read " + type.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    public <T> T fromJson(Reader reader, Class<T> type) {
        return read(reader, type);
    }

    public <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new MappingException("cannot read " + type.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads a value of a generic type (e.g. a TypeToken's type); malformed JSON throws MappingException.
     */
    public <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new MappingException("cannot read " + type.getTypeName() + ": " + e.getMessage(), e);
        }
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
