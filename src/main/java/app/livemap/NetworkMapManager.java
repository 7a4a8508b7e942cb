/*
 * Keeps the network map plans and their groups in two LiveData holders, and fills them from a
 * stored copy, the bundled tiles/networkmaps.json or a server index. A loader runs inline through
 * loadSync or on a new thread through loadAsync. It first seeds from storage or the bundled asset,
 * then, unless the app is offline-only, fetches the server index, parses it and stores it with a
 * download time. Outside the constructor, parseMapData is the only code that posts to the holders.
 * findPlans and filterPlans read the posted plan list and filter it.
 */
package app.livemap;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import app.core.AppConfig;
import app.core.TalnolorException;
import app.push.subscription.TalnolorDateTime;
import app.callback2.ProgressListener;
import app.events.request.RequestError;
import app.map.overlay2.NetworkMap;
import app.map.overlay2.ResourceNetworkInfo;
import app.net.http.HttpRequester;
import app.net.http.UrlBuilder;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMapManager {

    /**
     * Process-wide shared instance, created lazily by getInstance; the loader and the static
     * helpers all reach their state through it.
     */
    public static NetworkMapManager instance;

    static {
        new HashSet<>();
        instance = null;
    }

    /**
     * Plans in index order; each parseMapData call replaces the whole list rather than editing it.
     */
    public final androidx.lifecycle.MutableLiveData<List<NetworkMap>> planList;
    /**
     * Groups keyed by ResourceNetworkInfo.getKey, in index order; a later group with the same key
     * replaces the earlier value but keeps its position.
     */
    public final androidx.lifecycle.MutableLiveData<Map<String, ResourceNetworkInfo>> groupMap;
    public Context context;
    /**
     * Storage profile holding JSON_DATA (the last index text), onlinedownloadtime, ERROR, and the
     * per-entry MEDIA_LINE_NETWORK_DOC/GROUP keys that the loader merges into JSON_DATA.
     */
    public Storage settings;

    public NetworkMapManager(Context context) {
        this.context = context;
        this.settings = AppUtils.getProfileByName("NETWORKMAPLIST");
        this.planList = new androidx.lifecycle.MutableLiveData<>();
        // postValue delivers asynchronously on the main thread, so getValue can still return null
        // shortly after construction; readers check for null.
        this.planList.postValue(Collections.emptyList());
        this.groupMap = new androidx.lifecycle.MutableLiveData<>();
        this.groupMap.postValue(Collections.emptyMap());
    }

    public static NetworkMapManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so that the long-lived instance holds no activity.
            instance = new NetworkMapManager(context.getApplicationContext());
        }
        return instance;
    }

    public static List<NetworkMap> findPlans(Context context, String group, String code) {
        NetworkMapManager instance = getInstance(context);
        List<NetworkMap> networkInfo2List = instance.planList.getValue();
        // Reads whatever plan list was last posted; it loads nothing, so before any loader has run
        // this yields an empty list.
        return networkInfo2List != null ? instance.applyFilter(networkInfo2List, group, code) : Collections.emptyList();
    }

    public static void loadAsync(Context context, ProgressListener progressListener, boolean forceRefresh) {
        // With an empty or absent server URL setting no loader runs, so neither stored nor bundled
        // data is parsed and the listener is never called.
        if (!AppConfig.instance.preferences.getString("NETWORKMAP_SERVER_URL", "").isEmpty()) {
            new Thread(new NetworkMapLoader(context, progressListener, forceRefresh)).start();
        }
    }

    public static void loadSync(Context context, ProgressListener progressListener, boolean forceRefresh) {
        if (!AppConfig.instance.preferences.getString("NETWORKMAP_SERVER_URL", "").isEmpty()) {
            // Runs on the calling thread, which then blocks for the whole network fetch.
            new NetworkMapLoader(context, progressListener, forceRefresh).run();
        }
    }

    /**
     * Resets the NETWORKMAPLIST profile but leaves planList and groupMap untouched, so plans
     * already posted stay until the next parse.
     */
    public static void clearCache(Context context) {
        ((SharedPrefsStorage) AppUtils.getProfileByName("NETWORKMAPLIST")).reset();
    }

    /**
     * Keeps the plans that match both filters, in their original order; a null code or a null
     * group matches everything.
     */
    public final List<NetworkMap> applyFilter(List<NetworkMap> list, String group, String code) {
        ArrayList arrayList = new ArrayList();
        for (NetworkMap networkInfo2 : list) {
            if (code != null ? ((HashSet) networkInfo2.getKeys()).contains(code) : true) {
                // An empty or absent group field counts as no group, so such a plan only passes
                // when group is null. With group "A", a plan whose group is "" gets planGroup null
                // and is dropped.
                String planGroup = !"".equals(networkInfo2.json.optString("group")) ? networkInfo2.json.optString("group") : null;
                if (group == null || group.equals(planGroup)) {
                    arrayList.add(networkInfo2);
                }
            }
        }
        return arrayList;
    }

    public List filterPlans(String group, String code, List list) {
        return list != null ? applyFilter(list, group, code) : Collections.emptyList();
    }

    /**
     * Builds plans first and groups second, then posts both. Plan keys are also gathered into a
     * set, which is not read afterwards.
     */
    public final void parseMapData(JSONObject json) {
        LinkedList linkedList = new LinkedList();
        HashMap linkedHashMap = new LinkedHashMap();
        try {
            AbstractCollection hashSet = new HashSet();
            JSONArray plans = json.optJSONArray("plans");
            int groupIndex = 0;
            if (plans != null) {
                int planIndex = 0;
                while (planIndex < plans.length()) {
                    JSONObject planJson = plans.getJSONObject(planIndex);
                    NetworkMap networkInfo2 = new NetworkMap(this.context, planJson.toString());
                    // A plan that reports needing an update and isn't downloaded yet has its
                    // download started while the index is parsed.
                    if (networkInfo2.needsUpdate() && !networkInfo2.isDownloaded()) {
                        networkInfo2.download();
                    }
                    // The server's hash is copied into currenthash on the plan's own JSON after
                    // the plan is constructed.
                    if (planJson.has("hash")) {
                        networkInfo2.json.put("currenthash", planJson.optString("hash"));
                    }
                    linkedList.add(networkInfo2);
                    hashSet.addAll(networkInfo2.getKeys());
                    planIndex++;
                }
            }
            JSONArray groups = json.optJSONArray("groups");
            if (groups != null) {
                while (groupIndex < groups.length()) {
                    // A group entry may be a JSON object or a plain string; a string is passed on
                    // as its raw text.
                    String groupJson = groups.optJSONObject(groupIndex) == null ? groups.optString(groupIndex) : groups.optJSONObject(groupIndex).toString();
                    ResourceNetworkInfo resourceNetworkInfo = new ResourceNetworkInfo(this.context, groupJson);
                    linkedHashMap.put(resourceNetworkInfo.getKey(), resourceNetworkInfo);
                    groupIndex++;
                }
            }
        } catch (Exception ignored) {
        }
        // Whatever was collected before an exception is still posted. If the third plan entry
        // isn't an object, getJSONObject throws, two plans are posted, and the groups map stays
        // empty because groups are read after plans.
        this.groupMap.postValue(linkedHashMap);
        this.planList.postValue(linkedList);
    }

    public static class NetworkMapLoader implements Runnable {
        public final Context context;
        public final ProgressListener listener;
        public final boolean forceRefresh;

        public NetworkMapLoader(Context context, ProgressListener progressListener, boolean forceRefresh) {
            this.context = context;
            this.listener = progressListener;
            this.forceRefresh = forceRefresh;
        }

        /**
         * Seeds the plans from local data, then, unless the app is offline-only, may fetch the
         * server index. Success ends with onFinish; a failed fetch is reported through onSuccess
         * with a RequestError.
         */
        public void run() {
            BufferedReader bufferedReader = null;
            NetworkMapManager instance = NetworkMapManager.getInstance(this.context);
            List<NetworkMap> plans = instance.planList.getValue();
            try {
                // The ERROR entry alone doesn't count as stored data. A profile holding only ERROR
                // gives 1 - 1 = 0, so with no plans in memory the bundled asset is read instead.
                if (instance.settings.size() - (instance.settings.contains("ERROR") ? 1 : 0) != 0 || (plans != null && !plans.isEmpty())) {
                    // Stored JSON is only parsed when memory holds no plans, which avoids
                    // replacing plans already posted.
                    if (instance.settings.contains("JSON_DATA") && (plans == null || plans.isEmpty())) {
                        try {
                            instance.parseMapData(new JSONObject(instance.settings.getString("JSON_DATA")));
                        } catch (Exception ignored) {
                        }
                    } else if (instance.settings.contains("MEDIA_LINE_NETWORK_DOC1")) {
                        // Merge the entries stored one by one into a single JSON_DATA document
                        JSONObject data = new JSONObject();
                        JSONArray planArray = new JSONArray();
                        int planIndex = 1;
                        while (true) {
                            // Reads DOC1, DOC2 and so on until getString returns null. Only
                            // entries that parse are removed, so with DOC1 valid, DOC2 invalid and
                            // DOC3 absent, one plan is merged, DOC1 is removed and DOC2 stays
                            // stored.
                            String planJson = instance.settings.getString(new StringBuilder("MEDIA_LINE_NETWORK_DOC").append(planIndex).toString());
                            int nextPlanIndex = planIndex + 1;
                            if (planJson == null) {
                                break;
                            }
                            JSONObject planObject = null;
                            try {
                                planObject = new JSONObject(planJson);
                            } catch (JSONException ignored) {
                            }
                            if (planObject != null) {
                                planArray.put(planObject);
                                instance.settings.remove(new StringBuilder("MEDIA_LINE_NETWORK_DOC").append(nextPlanIndex - 1).toString());
                            }
                            planIndex = nextPlanIndex;
                        }
                        JSONArray groupArray = new JSONArray();
                        int groupIndex = 1;
                        while (true) {
                            String groupJson = instance.settings.getString(new StringBuilder("MEDIA_LINE_NETWORK_GROUP").append(groupIndex).toString());
                            int nextGroupIndex = groupIndex + 1;
                            if (groupJson == null) {
                                break;
                            }
                            JSONObject groupObject = null;
                            try {
                                groupObject = new JSONObject(groupJson);
                            } catch (JSONException ignored) {
                            }
                            if (groupObject != null) {
                                groupArray.put(groupObject);
                                instance.settings.remove(new StringBuilder("MEDIA_LINE_NETWORK_GROUP").append(nextGroupIndex - 1).toString());
                            }
                            groupIndex = nextGroupIndex;
                        }
                        try {
                            data.putOpt("plans", planArray);
                            data.putOpt("groups", groupArray);
                            // The merged document is only stored here; a later run with an empty
                            // plan list parses it through the JSON_DATA branch.
                            instance.settings.putString("JSON_DATA", data.toString());
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // Nothing stored yet: start with the index bundled in the assets
                    AssetManager assets = instance.context.getAssets();
                    try {
                        // Lines are joined without separators, which JSON accepts because
                        // whitespace between tokens is optional.
                        bufferedReader = new BufferedReader(new InputStreamReader(assets.open("tiles/networkmaps.json")));
                        StringBuilder sb = new StringBuilder();
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine != null) {
                                sb.append(readLine);
                            } else {
                                instance.parseMapData(new JSONObject(sb.toString()));
                                break;
                            }
                        }
                    } catch (Exception ignored) {
                        // the online index is still tried below
                    } finally {
                        if (bufferedReader != null) {
                            try {
                                bufferedReader.close();
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
                ProgressListener progressListener = this.listener;
                boolean force = this.forceRefresh;
                // In offline-only mode only the local data above is used, and the listener is told
                // the load finished.
                if (AppConfig.instance.getBoolean("OFFLINE_ONLY", false)) {
                    if (progressListener != null) {
                        progressListener.onFinish();
                        return;
                    }
                    return;
                }
                String urlKey = "NETWORKMAP_SERVER_URL";
                // The fetch only happens when the server URL key exists in the preferences.
                if (AppConfig.instance.preferences.values.containsKey(urlKey)) {
                    String serverUrl = AppConfig.instance.preferences.getString(urlKey, (String) null);
                    String resolveUrl = UrlBuilder.resolveUrl(instance.context, serverUrl);
                    long downloadTime = 0;
                    HttpURLConnection connection = null;
                    try {
                        if (instance.settings.contains("onlinedownloadtime")) {
                            // The value is TalnolorDateTime minutes in decimal text, written after
                            // the last successful fetch. When it is absent it stays 0, which isn't
                            // greater than a positive server time, so a fetch follows.
                            downloadTime = Long.parseLong(instance.settings.getString("onlinedownloadtime"));
                        }
                        // This connection is used only to read Last-Modified, which
                        // HttpURLConnection reports as 0 when the header is missing. Any failure
                        // in this check is ignored and the full fetch below still runs.
                        connection = (HttpURLConnection) new URL(resolveUrl).openConnection();
                        long lastModified = connection.getLastModified();
                        // Both sides are TalnolorDateTime minutes. The fetch is skipped, without
                        // notifying the listener, only when the last download is newer than the
                        // server's Last-Modified and no refresh is forced.
                        boolean upToDate = downloadTime > new TalnolorDateTime(new Date(lastModified)).getMinutes();
                        if (upToDate && !force) {
                            return;
                        }
                    } catch (Exception ignored) {
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    try {
                        byte[] fetch = new HttpRequester(instance.context).fetch(resolveUrl);
                        String json = new String(fetch, "UTF-8");
                        // The text is parsed before it is stored, so text that isn't a JSON object
                        // throws here and is never saved as JSON_DATA.
                        instance.parseMapData(new JSONObject(json));
                        if (progressListener != null) {
                            progressListener.onFinish();
                        }
                        // These writes happen after onFinish, and ERROR is cleared only on this
                        // success path.
                        instance.settings.putString("JSON_DATA", json);
                        instance.settings.putString("onlinedownloadtime", Integer.toString(new TalnolorDateTime().getMinutes()));
                        instance.settings.remove("ERROR");
                    } catch (TalnolorException e) {
                        // getIdentifier returns 0 when no string resource exists for this code,
                        // and then no ERROR entry is written.
                        int identifier = instance.context.getResources().getIdentifier(new StringBuilder("haf_error_code_SERVER_CONNECTION_ERROR_").append(e.code).toString(), "string", instance.context.getApplicationInfo().packageName);
                        if (identifier != 0) {
                            instance.settings.putString("ERROR", instance.context.getResources().getString(identifier));
                        }
                        if (progressListener != null) {
                            // Every TalnolorException is reported as DEVICE_OFFLINE, whatever its
                            // code.
                            progressListener.onSuccess(new RequestError(RequestError.ErrorCode.DEVICE_OFFLINE, null));
                        }
                    } catch (Exception e) {
                        // Any other failure, such as the JSONException from parsing the fetched
                        // text, stores its message as ERROR and is reported as RESULT_INVALID.
                        instance.settings.putString("ERROR", e.getMessage());
                        if (progressListener != null) {
                            progressListener.onSuccess(new RequestError(RequestError.ErrorCode.RESULT_INVALID, e.getMessage()));
                        }
                        Log.i("NetworkMapManager", new StringBuilder("Error loading network map index: ").append(e.toString()).toString());
                    }
                }
            } catch (Throwable throwable) {
                // Passes any throwable on unchanged, including checked ones that run cannot
                // declare.
                throw sneakyThrow(throwable);
            }
        }

        /**
         * The cast to T is erased, so the original throwable is thrown as is. At the call site T
         * is inferred as RuntimeException, which lets run skip a throws clause; no value is ever
         * returned.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
