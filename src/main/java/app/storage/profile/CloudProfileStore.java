/*
 * Loads and saves profiles over HTTP at a URL read from the main preferences. The constructor
 * starts a background reload; its readProfiles fetches the JSON document and caches the current
 * name for readCurrentName, which reloadProfiles calls afterwards. Writes update the cached name
 * at once and queue the PUT on one upload thread, so uploads run one at a time in write order. A
 * failed upload becomes a connection error event rather than an exception.
 */
package app.storage.profile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.talnolor.app.MainConfig;

/**
 * Keeps the profiles on the user's account server (CLOUD_PROFILES_URL): GET gives and PUT takes
 * {"profiles": [...], "current": name}, the profiles in the ProfileSerializer form. Loading runs
 * in the background.
 */
public class CloudProfileStore extends ProfileStore {

    public final ProfileSerializer serializer = new ProfileSerializer();
    /**
     * Set by readProfiles from the downloaded document and by writeProfiles from its argument;
     * readCurrentName only returns it.
     */
    public String currentName;
    public final ExecutorService uploads = Executors.newSingleThreadExecutor(r -> new Thread(r, "CloudProfileStore"));

    public CloudProfileStore() {
        // The reload runs on its own thread, so the constructor returns before any profiles are
        // known; observers learn of them through the profile and loading live data.
        new Thread(this::reloadProfiles, "CloudProfileStore").start();
    }

    public URL url() throws IOException {
        String url = MainConfig.instance.preferences.getString("CLOUD_PROFILES_URL", null);
        // An unset or empty URL fails with an IOException, which reloadProfiles and the upload
        // task each turn into an error event.
        if (url == null || url.isEmpty()) {
            throw new IOException("CLOUD_PROFILES_URL is not set");
        }
        return new URL(url);
    }

    public JSONObject download() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url().openConnection();
        try {
            // A 404 means nothing is stored yet: the empty object yields no profiles and no
            // current name.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return new JSONObject();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("profile server answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public List<Profile> readProfiles() throws Exception {
        JSONObject json = download();
        currentName = json.optString("current", null);
        JSONArray profiles = json.optJSONArray("profiles");
        // The profiles array is turned back into text for the shared serializer; a missing array
        // gives null, which deserializes to an empty list.
        return serializer.deserialize(profiles != null ? profiles.toString() : null);
    }

    @Override
    public String readCurrentName() {
        return currentName;
    }

    @Override
    public void writeProfiles(final List<Profile> profiles, final String currentName) throws Exception {
        // The document is built on the calling thread, so the upload sends the profiles as they
        // were at this call.
        final JSONObject json = new JSONObject();
        json.put("profiles", new JSONArray(serializer.serialize(profiles)));
        json.put("current", currentName != null ? currentName : JSONObject.NULL);
        this.currentName = currentName;
        uploads.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) url().openConnection();
                try {
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Any 2xx status counts as success.
                    if (connection.getResponseCode() / 100 != 2) {
                        throw new IOException("profile server answered " + connection.getResponseCode());
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                errors.postEvent(new app.events.request.RequestError(app.events.request.RequestError.ErrorCode.SERVER_CONNECTION_ERROR, e.getMessage()));
            }
        });
    }
}
