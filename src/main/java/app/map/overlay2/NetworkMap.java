package app.map.overlay2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.callback2.ClockListener;
import app.callback2.ProgressListener;
import app.events.request.RequestError;
import app.livemap.marker.TileArchiveUpdater;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.zip.ZipFile;

/**
 * One network map (a plan of the network) from the network map data: its texts and the archive of
 * tiles that is downloaded to the tiles folder (as "name.zip", with a preview "name.png"), or, for
 * an online map, the address of its tiles. Remembers the version (hash) of each download.
 */
public class NetworkMap {
    public static final String HASH_PREFERENCES = "networkmap_hashes";

    public final Context context;
    public final JSONObject json;
    public Bitmap largeIcon;

    public NetworkMap(Context context, String data) {
        this.context = context.getApplicationContext();
        JSONObject parsed;
        try {
            parsed = new JSONObject(data);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        this.json = parsed;
    }

    public String getId() {
        return json.optString("id", getName());
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getTitle(Context context) {
        String title = json.optString("title", "");
        return title.isEmpty() ? getName() : title;
    }

    public String getAuthor() {
        String author = json.optString("author", "");
        return author.isEmpty() ? null : author;
    }

    /**
     * The day from which the map is valid ("validSince", yyyy-MM-dd), null without one.
     */
    public Calendar getValidSince() {
        String since = json.optString("validSince", "");
        if (since.isEmpty()) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(since));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The archive's size in bytes.
     */
    public int getSize() {
        return json.optInt("size", 0);
    }

    /**
     * The codes (e.g. of lines or stops) the map is about.
     */
    public HashSet<String> getKeys() {
        HashSet<String> keys = new HashSet<>();
        JSONArray array = json.optJSONArray("keys");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.optString(i));
            }
        }
        return keys;
    }

    public String getTileName() {
        return getName();
    }

    public String getZipUri() {
        String zip = json.optString("zip", "");
        return zip.isEmpty() ? null : zip;
    }

    /**
     * Whether the map's tiles come as an archive to download (else they are loaded online).
     */
    public boolean isArchive() {
        return getZipUri() != null || json.optBoolean("archive", false);
    }

    public File getTileDirectory() {
        return context.getExternalFilesDir("tiles");
    }

    public String getFilePath() {
        return new File(getTileDirectory(), getTileName() + ".zip").getAbsolutePath();
    }

    public boolean isDownloaded() {
        return new File(getFilePath()).exists();
    }

    /**
     * Whether the map can be shown: an online map always, an archive once downloaded.
     */
    public boolean isActive() {
        return !isArchive() || isDownloaded();
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    public SharedPreferences getHashes() {
        return context.getSharedPreferences(HASH_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Whether the downloaded archive is the map's current version; one of unknown version counts
     * as current.
     */
    public boolean isUpToDate() {
        if (!isArchive()) {
            return true;
        }
        String downloaded = getHashes().getString(getId(), null);
        String current = json.optString("hash", "");
        return isDownloaded() && (downloaded == null || current.isEmpty() || current.equals(downloaded));
    }

    /**
     * Whether an archive downloaded before has a newer version now.
     */
    public boolean needsUpdate() {
        if (!isArchive()) {
            return false;
        }
        String downloaded = getHashes().getString(getId(), null);
        String current = json.optString("hash", "");
        return downloaded != null && !current.isEmpty() && !current.equals(downloaded);
    }

    /**
     * Downloads the archive on this thread.
     */
    public void download() {
        new TileArchiveUpdater(context, new ProgressForwarder(null), new ErrorAdapter()).run();
    }

    /**
     * Deletes the downloaded archive and its preview.
     */
    public void delete() {
        new File(getFilePath()).delete();
        new File(getTileDirectory(), getTileName() + ".png").delete();
        getHashes().edit().remove(getId()).apply();
        release();
    }

    /**
     * The preview of the map (a tile of the archive), null until the archive is downloaded.
     */
    public Bitmap getLargeIcon(Context context) {
        if (largeIcon == null) {
            File preview = new File(getTileDirectory(), getTileName() + ".png");
            if (preview.exists()) {
                largeIcon = BitmapFactory.decodeFile(preview.getAbsolutePath());
            }
        }
        return largeIcon;
    }

    /**
     * Frees the preview held in memory.
     */
    public void release() {
        largeIcon = null;
    }

    /**
     * Whether the file is a readable zip archive with at least one entry.
     */
    public static boolean isValidZip(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            return zip.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Forwards the outcome of this map's download to a listener and, on success, notes the
     * version downloaded.
     */
    public class ProgressForwarder implements ClockListener {
        public final ProgressListener listener;

        public ProgressForwarder(ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTick(long difference) {
        }

        @Override
        public void onSuccess(RequestError error) {
            if (listener != null) {
                listener.onSuccess(error);
            }
        }

        @Override
        public void onFinish() {
            String hash = json.optString("hash", "");
            if (!hash.isEmpty()) {
                getHashes().edit().putString(getId(), hash).apply();
            }
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * What to download for this map: its archive from the archive address, to "name.zip", with
     * the preview "name.png".
     */
    public class ErrorAdapter implements TileArchiveUpdater.ArchiveRequest {
        @Override
        public String getTileName() {
            return NetworkMap.this.getTileName() + ".zip";
        }

        @Override
        public String getArchiveName() {
            return NetworkMap.this.getTileName() + ".png";
        }

        @Override
        public String getUrl() {
            return getZipUri();
        }

        @Override
        public int getBufferSize() {
            return getSize();
        }

        @Override
        public boolean isOnline() {
            return NetworkMap.this.isOnline();
        }
    }
}
