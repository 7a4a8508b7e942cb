/*
 * Builds a remote data request from several config switches and sends it only if at least one
 * switch added something. The task is completed first, so the fetch does not keep it open. Each
 * enabled option sets a request field and marks that extra data is wanted.
 */
package app.startup.tasks;

import android.app.Activity;
import android.text.TextUtils;

import app.data.request.remote.RemoteDataRequest;
import app.core.AppConfig;
import app.config.ConfigRepository;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;
import app.net.http.HttpRequester;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;

import app.hci.util.HciUtils;

import java.util.Arrays;

public class ServerInfoTask extends StartupTask {

    public ServerInfoTask(TaskCallback callback) {
        super(TaskType.HIGH, callback);
    }

    @Override
    public void run() {
        complete();

        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        AppConfig appConfig = AppConfig.instance;
        boolean hasAdditionalKeys = false;
        RemoteDataRequest requestOptions = new RemoteDataRequest();

        // Connection groups are requested only when grouping is in use and the server-info switch
        // is on; the cached groups are cleared first.
        if (appConfig.getConnectionGroupMode() != MainConfig.ConnectionGroupMode.UNGROUPED && appConfig.getBoolean("SRVINFO_CONNECTION_GROUPS", false)) {
            ConfigRepository configRepository = ConfigRepository.getInstance();
            activity.getApplicationContext();
            configRepository.connectionGroups = null;
            requestOptions.useConnectionGroups = true;
            hasAdditionalKeys = true;
        }

        // Keys come as a comma-separated list, so "a,b" adds a and b. An empty setting is skipped,
        // and entries are added as split returns them, without trimming.
        if (appConfig.preferences.values.containsKey("SERVER_INFO_KEYS") && !TextUtils.isEmpty(appConfig.preferences.getString("SERVER_INFO_KEYS", null))) {
            for (String key : appConfig.preferences.getString("SERVER_INFO_KEYS", null).split(",")) {
                requestOptions.serverInfoKeys.add(key);
            }
            hasAdditionalKeys = true;
        }

        // The event category filter defaults to on, but it applies only when the navigation stack
        // names include "events".
        if (appConfig.getBoolean("EVENT_CATEGORY_FILTER_ENABLED", true) && (Arrays.asList(activity.getResources().getStringArray(R.array.haf_nav_stacknames)).contains("events"))) {
            requestOptions.eventCategoryFilter = true;
            hasAdditionalKeys = true;
        }

        if (appConfig.getBoolean("MAP_USE_SERVER_LAYERS", false)) {
            requestOptions.serverLayers = true;
            hasAdditionalKeys = true;
        }

        // With no option set, no request is sent.
        if (hasAdditionalKeys) {
            HciUtils.fetchRemoteData(activity, requestOptions, new HttpRequester(activity), null);
        }
    }
}
