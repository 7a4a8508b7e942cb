package app.common.options;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.events.request.ConnectionRequestBase;
import de.talnolor.data.request.options.model.EnumerableRequestOption;
import de.talnolor.data.request.options.model.RequestOption;
import de.talnolor.data.request.options.model.RequestOptionMap;
import de.talnolor.data.request.options.ui.OptionUiDefinition;
import de.talnolor.data.request.options.ui.OptionUiElement;
import de.talnolor.data.request.options.ui.OptionUiGroup;

/**
 * Reads the layout of an options screen from a raw JSON resource. The root is a group; every entry
 * names its kind in "type" (ELEMENT, GROUP, PRODUCTS, Via, Exclude, LineFilter, DIRECTION) and has
 * the fields of its class, e.g.
 * <pre>
 * {"type": "GROUP", "groupType": "NO_UI", "children": [
 *   {"type": "ELEMENT", "optionKey": "bikeCarriage", "uiElement": "CHECKBOX", "nameId": "haf_option_bike"},
 *   {"type": "PRODUCTS"}]}
 * </pre>
 * A resource is read once; later calls get the same group.
 */
public final class OptionGroupLoader {
    private static final Map<Integer, OptionUiGroup> cache = new HashMap<>();

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(OptionUiDefinition.class, new DefinitionDeserializer())
            .create();

    private OptionGroupLoader() {
    }

    /**
     * The group described by the raw resource.
     *
     * @throws IllegalArgumentException if the resource can't be read or isn't such a group
     */
    public static OptionUiGroup load(Context context, int rawResId) {
        synchronized (cache) {
            OptionUiGroup group = cache.get(rawResId);
            if (group != null) {
                return group;
            }
            try (InputStream in = context.getResources().openRawResource(rawResId);
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                OptionUiDefinition root = gson.fromJson(reader, OptionUiDefinition.class);
                if (!(root instanceof OptionUiGroup)) {
                    throw new IllegalArgumentException("option layout " + rawResId + " is not a group");
                }
                group = (OptionUiGroup) root;
            } catch (IOException | JsonParseException | Resources.NotFoundException e) {
                throw new IllegalArgumentException("cannot read option layout " + rawResId, e);
            }
            cache.put(rawResId, group);
            return group;
        }
    }

    /**
     * The entry's title: the string resource its nameId names, or the nameId itself when the app
     * has no such string, or "" without a nameId.
     */
    public static String getTitle(Context context, OptionUiDefinition definition) {
        String nameId = definition.getNameId();
        if (nameId == null || nameId.isEmpty()) {
            return "";
        }
        return getString(context, nameId);
    }

    /**
     * The text of the string resource of the given name, or the name where there is none.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }

    /**
     * The definition of the request's option of that key when it takes one of a list of values,
     * else null.
     */
    public static EnumerableRequestOption getEnumerableOption(ConnectionRequestBase request, String optionKey) {
        RequestOption option = getOption(request, optionKey);
        return option instanceof EnumerableRequestOption ? (EnumerableRequestOption) option : null;
    }

    /**
     * The definition of the request's option of that key, or null when the request knows none.
     */
    public static RequestOption getOption(ConnectionRequestBase request, String optionKey) {
        if (request == null || optionKey == null) {
            return null;
        }
        RequestOptionMap options = request.getOptions();
        return options != null ? options.get(optionKey) : null;
    }

    /**
     * Picks the class of an entry by its "type".
     */
    public static final class DefinitionDeserializer implements JsonDeserializer<OptionUiDefinition> {
        private final Gson plain = new Gson();

        @Override
        public OptionUiDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            String type = object.has("type") ? object.get("type").getAsString() : null;
            if ("GROUP".equals(type)) {
                OptionUiGroup group = plain.fromJson(withoutChildren(object), OptionUiGroup.class);
                if (object.has("children")) {
                    for (JsonElement child : object.getAsJsonArray("children")) {
                        group.getChildren().add((OptionUiDefinition) context.deserialize(child, OptionUiDefinition.class));
                    }
                }
                return group;
            }
            if ("ELEMENT".equals(type) || type == null) {
                return plain.fromJson(object, OptionUiElement.class);
            }
            // PRODUCTS, Via, Exclude, LineFilter and DIRECTION carry no data of their own
            return plain.fromJson(object, OptionUiDefinition.class);
        }

        private static JsonObject withoutChildren(JsonObject object) {
            JsonObject copy = object.deepCopy();
            copy.remove("children");
            return copy;
        }
    }
}
