/*
 * Exposes the entries of a JSON object's lineFeeds.feeds array as a string lookup, where each feed
 * pairs a nodeId with a subscriptionId and may carry a filter. Every method fetches that array
 * again from the held object and scans it in order, so nothing is cached and changes to the object
 * show up on the next call. When the structure is missing or malformed, lookups return null,
 * getCount returns 0 and getNames returns whatever it collected before the failure.
 */
package app.push.subscription2;

import app.push.subscription.StringService;
import app.push.subscription.GenericPushAbo;

import de.talnolor.app.MainConfig;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLineFeeds implements StringService {

    /**
     * Held by reference and read on every call; it must contain lineFeeds.feeds for any lookup to
     * find something.
     */
    public JSONObject json;

    public JsonLineFeeds(JSONObject json) {
        this.json = json;
    }

    @Override
    public List<String> getNames() {
        List<String> content = new ArrayList<>();
        try {
            JSONArray array = json.getJSONObject("lineFeeds").getJSONArray("feeds");
            for (int i = 0; i < array.length(); i++) {
                JSONObject b = array.getJSONObject(i);
                // A feed without nodeId throws here, which ends the loop and leaves only the
                // earlier names in the list.
                String line = b.getString("nodeId");
                content.add(line);
            }
        } catch (JSONException e) {
            // do nothing
        }
        return content;
    }

    @Override
    public String getValue(String name) {
        try {
            JSONArray array = json.getJSONObject("lineFeeds").getJSONArray("feeds");
            for (int i = 0; i < array.length(); i++) {
                JSONObject b = array.getJSONObject(i);
                // Maps subscriptionId to nodeId, the inverse of getTitle; a null name throws
                // NullPointerException, which is not caught.
                if (name.equals(b.getString("subscriptionId"))) {
                    return b.getString("nodeId");
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    @Override
    public String getAlias(String nodeId) {
        // Filters are ignored unless PUSHLINE_USE_FILTER is enabled, so with the default of false
        // every node yields null.
        if (!MainConfig.INSTANCE.getBoolean("PUSHLINE_USE_FILTER", false)) {
            return null;
        }
        try {
            JSONArray array = json.getJSONObject("lineFeeds").getJSONArray("feeds");
            for (int i = 0; i < array.length(); i++) {
                JSONObject b = array.getJSONObject(i);
                if (nodeId.equals(b.getString("nodeId"))) {
                    // A feed without a filter key passes null on to convertHourMask.
                    return HciUtils.convertHourMask(b.optString("filter", null));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    @Override
    public String getTitle(String nodeId) {
        try {
            JSONArray array = json.getJSONObject("lineFeeds").getJSONArray("feeds");
            for (int i = 0; i < array.length(); i++) {
                JSONObject b = array.getJSONObject(i);
                if (nodeId.equals(b.getString("nodeId"))) {
                    return b.getString("subscriptionId");
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    @Override
    public int getCount() {
        try {
            JSONArray array = json.getJSONObject("lineFeeds").getJSONArray("feeds");
            // Counts every feed, including any that lack a nodeId and are therefore absent from
            // getNames.
            return array.length();
        } catch (JSONException e) {
            return 0;
        }
    }

    @Override
    public List<GenericPushAbo> getItems(String nodeId) {
        // Always throws, so callers must not use this class for item lookups.
        throw new RuntimeException("This method is only supported with HCI push!");
    }

}
