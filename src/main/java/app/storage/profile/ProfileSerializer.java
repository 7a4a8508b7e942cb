/*
 * Converts a profile list to a JSON array text and back, with each request held as its own
 * serialized string inside the object.
 */
package app.storage.profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.connection.ConnectionRequest;
import app.events.request.ConnectionRequestBase;

/**
 * Turns profiles into JSON text and back: a list of {"name": ..., "request": serialized request}.
 */
public class ProfileSerializer {

    public String serialize(List<Profile> profiles) throws JSONException {
        JSONArray array = new JSONArray();
        for (Profile profile : profiles) {
            JSONObject json = new JSONObject();
            json.put("name", profile.name);
            // A null request is written as JSON null and read back as a null request.
            json.put("request", profile.request != null ? profile.request.serialize() : JSONObject.NULL);
            array.put(json);
        }
        return array.toString();
    }

    public List<Profile> deserialize(String text) throws JSONException {
        List<Profile> profiles = new ArrayList<>();
        // Null or empty text, as from a storage that never held profiles, gives an empty list
        // rather than a parse error.
        if (text == null || text.isEmpty()) {
            return profiles;
        }
        JSONArray array = new JSONArray(text);
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // isNull is also true when the key is missing, so an entry without a request loads
            // with a null request.
            String requestText = json.isNull("request") ? null : json.getString("request");
            ConnectionRequest request = requestText != null
                    ? ConnectionRequestBase.deserialize(ConnectionRequest.class, requestText) : null;
            // A missing name becomes the empty string.
            profiles.add(new Profile(json.optString("name", ""), request));
        }
        return profiles;
    }
}
