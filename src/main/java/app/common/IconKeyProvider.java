/*
 * Maps transport product names to icon keys, using a JSON table read once per process from a raw
 * resource. The first constructor call fills the shared static map under the class lock, inverting
 * the table so that every string listed in an array points to that array's key. getIconKey then
 * tries several lookups for a LineProduct in turn, and as a last resort takes the first product
 * group the product class selects.
 */
package app.common;

import android.content.Context;
import android.util.Log;

import app.push.subscription.LineProduct;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import de.talnolor.common.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IconKeyProvider {

    private static final String LOG_TAG = "IconKeyProvider";

    public static Map<String, String> iconKeys;

    public final Context context;

    public IconKeyProvider(Context context) {
        this.context = context;
        synchronized (IconKeyProvider.class) {
            // The map is assigned before parsing, so a failed or partial parse is not retried by
            // later instances.
            if (iconKeys == null) {
                iconKeys = new HashMap<>();
                try (InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.haf_prod_icon_keys))) {
                    final JsonElement root = new JsonParser().parse(reader);
                    if (root instanceof JsonObject) {
                        indexIconKeys(root.getAsJsonObject());
                    }
                } catch (IOException | com.google.gson.JsonParseException e) {
                    Log.e(LOG_TAG, "could not parse icon key mapping", e);
                }
            }
        }
    }

    public static void indexIconKeys(final JsonObject json) {
        for (Map.Entry<String, JsonElement> item : json.entrySet()) {
            if (item.getValue() instanceof JsonArray) {
                for (JsonElement listItem : item.getValue().getAsJsonArray()) {
                    if (listItem instanceof JsonPrimitive && listItem.getAsJsonPrimitive().isString()) {
                        // Values are stored as written, while lookupKey lower-cases its input, so
                        // only lower-case list entries can match; a string listed under two keys
                        // keeps the one read later.
                        iconKeys.put(listItem.getAsString(), item.getKey());
                    }
                }
            }
        }
    }

    /**
     * Tries the full name, then the category, then the name's leading run, then the product class
     * group. Returns "" when all of them fail.
     */
    public String getIconKey(final LineProduct ticket) {
        final String name = ticket.getName();
        String retVal = lookupKey(name);
        if (retVal == null) {
            retVal = lookupKey(ticket.getCategory());
        }
        if (retVal == null) {
            int i = 0;
            for (; i < name.length(); i++) {
                final char c = Character.toLowerCase(name.charAt(i));
                if ((c < 'a' || c > 'z') && c != '-' && c <= '\u00c0') break;
            }
            retVal = lookupKey(name.substring(0, i));
        }
        if (retVal == null) {
            retVal = getProductGroupKey(ticket.getProductClass());
        }
        return retVal != null ? retVal : "";
    }

    public String getProductGroupKey(final int prodClass) {
        final ProductGroupHelper helper = new ProductGroupHelper(context, R.array.haf_prodgroups_default, prodClass);
        // Returns the key of the first selected group, or null when the product class selects
        // none.
        return helper.selectedIndices.length > 0 ? helper.keyAt(0) : null;
    }

    public final String lookupKey(final String text) {
        // Trims and lower-cases with the root locale, so lookups don't depend on the device
        // language.
        return text == null ? null : iconKeys.get(text.trim().toLowerCase(Locale.ROOT));
    }

}
