package app.json;

import app.json.internal.VersionFilter;

import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Collects type adapters and options and builds a {@link JsonMapper} from them.
 */
public class JsonMapperBuilder {

    /** Whether characters such as '<' and '=' are written as unicode escapes. */
    public boolean escapeHtml = true;
    /** Whether null fields are written as JSON nulls instead of being left out. */
    public boolean serializeNulls = false;
    /** The format version (and extension) the mapped classes are read and written for. */
    public VersionFilter versionFilter = new VersionFilter();

    private final GsonBuilder builder = new GsonBuilder();

    /**
     * Registers a gson serializer, deserializer, instance creator or type adapter for exactly the
     * given type.
     */
    public JsonMapperBuilder register(Type type, Object adapter) {
        builder.registerTypeAdapter(type, adapter);
        return this;
    }

    /**
     * Like {@link #register}, but a Class type also covers its subtypes (a serializer for
     * Collection also serializes lists and sets).
     */
    public JsonMapperBuilder registerAdapter(Type type, Object adapter) {
        if (type instanceof Class) {
            builder.registerTypeHierarchyAdapter((Class<?>) type, adapter);
        } else {
            builder.registerTypeAdapter(type, adapter);
        }
        return this;
    }

    public JsonMapper build() {
        GsonBuilder b = builder;
        if (!escapeHtml) {
            b.disableHtmlEscaping();
        }
        if (serializeNulls) {
            b.serializeNulls();
        }
        if (versionFilter.version >= 0) {
            b.setVersion(versionFilter.version);
        }
        return new JsonMapper(b.create());
    }
}
