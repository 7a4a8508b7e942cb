/*
 * Serves the app's configuration. Flags, counts and strings come from the HafConfig preference
 * store through ConfigBase's typed getters. Product bit defaults, connection group configuration
 * and connection request options come from Android resources. The constructor publishes the object
 * in the static mInstance and instance fields and resets the cached groups and options to null, so
 * getConnectionGroupConfigurations and getConnectionOptions load them on first call and reuse them
 * after. Every path through getResources needs a non-null context and otherwise throws
 * IllegalStateException.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import app.config.ConfigRepository;
import app.config.HafConfig;
import app.events.request.ConnectionRequestBase;
import app.connection.ConnectionRequest;
import app.data.request.options.RequestOptionsAdapter;
import app.json.JsonMapper;
import app.json.JsonMapperBuilder;
import app.json.MappingException;
import app.net.http.UrlBuilder;
import app.util.AppUtils;
import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfigurations;
import de.talnolor.data.request.options.model.RequestOptionMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppConfig extends MainConfig {

    /**
     * Set by the constructor and returned by getInstance; null until an AppConfig has been built,
     * and replaced by each later construction.
     */
    @SuppressLint("StaticFieldLeak")
    public static AppConfig mInstance;

    /** The app's configuration, set by the constructor; hides ConfigBase's less specific field. */
    @SuppressLint("StaticFieldLeak")
    public static AppConfig instance;
    /**
     * May be null; the constructor then skips the resource lookups, and anything that calls
     * getResources throws.
     */
    public Context context;

	/**
	 * ConfigBase's constructor fills connectionGroups and connectionOptions with empty objects.
	 * Setting them to null here is what makes the two lazy getters load real data, since they only
	 * load when the field is null.
	 */
	public AppConfig(Context context, HafConfig preferences) {
        super(preferences);

        this.context = context;
        mInstance = this;
        instance = this;
        connectionGroups = null;
        connectionOptions = null;

        // Without a context the four product bit fields keep ConfigBase's defaults: 0x3fff for the
        // three request kinds and 0 for the additional bits.
        if (context != null) {
            connectionProductBits = getResources().getInteger(R.integer.haf_default_connection_request_product_bits);
            stationTableProductBits = getResources().getInteger(R.integer.haf_default_stationtable_request_product_bits);
            trainSearchProductBits = getResources().getInteger(R.integer.haf_default_trainsearch_request_product_bits);
            additionalProductBits = getResources().getInteger(R.integer.haf_additional_product_bits);
        }
	}

    public static AppConfig getInstance() {
        return mInstance;
    }

    public String getWhatsNewId() {
        return preferences.getString("WHATS_NEW_ID", null);
    }

    /**
     * Substitutes the app's version name for every <VERSION_NAME> in WHATS_NEW_URL and resolves
     * the result with UrlBuilder. When the URL or the version name is empty, the stored value is
     * returned as is, which may be null.
     */
    public String getWhatsNewUrl() {
        String url = preferences.getString("WHATS_NEW_URL", null);
        String version = app.common.AppUtils.getVersionName(false);

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(version)) {
            String value = url.replace("<VERSION_NAME>", version);
            url = UrlBuilder.resolveUrl(context, value);
        }
        return url;
    }

    /**
     * Only the value AUTO follows the device's 12/24-hour setting. Any other value, or none (the
     * lookup defaults to an empty string), is decided by MainConfig.
     */
    @Override
    public boolean isTwentyFourHourTime() {
        if (preferences.getString("12_HOURS_TIME", "").equals("AUTO")) {
            return DateFormat.is24HourFormat(context);
        }
        return super.isTwentyFourHourTime();
    }

    public boolean isOptionsUpdateImmediately() {
        return getBoolean("OPTIONS_UPDATE_IMMEDIATELY", false);
    }

    public boolean isOnlineWidgets() {
        return getBoolean("ONLINE_WIDGETS", false);
    }

    /**
     * Trip requests (app.connection.ConnectionRequest) and station-table requests
     * (app.stationinput.ConnectionRequest) each have their own flag; any other request type, or
     * null, gives false.
     */
    public boolean shouldShowProductsDescription(ConnectionRequestBase cr) {
        if (cr instanceof ConnectionRequest) {
            return getBoolean("ALWAYS_SHOW_CONNECTION_PRODUCTS_DESCRIPTION", false);
        } else if (cr instanceof app.stationinput.ConnectionRequest) {
            return getBoolean("ALWAYS_SHOW_STATIONTABLE_PRODUCTS_DESCRIPTION", false);
        }
        return false;
    }

    /**
     * Looks up a resource named base_suffix. Because getIdentifier gets a null type and package,
     * base must be a full resource name, as getResourceName returns. An unknown name yields 0,
     * which loadRequestOptions turns into null, so an absent variant leaves options unchanged.
     */
    public final void addResourceOptions(RequestOptionMap options, String base, String suffix) {
        int optionsId = getResources().getIdentifier(base + "_" + suffix, null, null);
        RequestOptionMap additionalOptions = loadRequestOptions(optionsId);
        if (additionalOptions != null) {
            options.putAll(additionalOptions);
        }
    }

    /**
     * Parses a raw JSON resource into a RequestOptionMap, with RequestOptionsAdapter registered
     * for that type. Returns null for id 0 and, after logging, for unreadable or malformed JSON,
     * so callers must handle null; try-with-resources closes the reader in every case.
     */
    public final RequestOptionMap loadRequestOptions(int options) {
        if (options == 0) {
            return null;
        }
        try (Reader reader = new InputStreamReader(getResources().openRawResource(options))) {
            JsonMapperBuilder builder = new JsonMapperBuilder();
            builder.register(RequestOptionMap.class, new RequestOptionsAdapter());
            return builder.build().read(reader, RequestOptionMap.class);
        } catch (IOException | MappingException e) {
            Log.e("RequestOptions", "could not parse available options", e);
            return null;
        }
    }

    public final Resources getResources() {
        if (context == null) {
            throw new IllegalStateException("Context must be set for accessing Resources");
        }

        return context.getResources();
    }

    public boolean isRequestExpandingMap() {
        return getBoolean("REQUEST_EXPANDING_MAP", false);
    }

    /**
     * Resolves the groups in order: the cached field, then the ConfigRepository copy when
     * SRVINFO_CONNECTION_GROUPS is set, then the bundled haf_connection_group_config JSON. Only
     * the bundled copy gets setupDefaultSelectionGroups here. If none of these yields groups, a
     * parse failure is logged and IllegalStateException follows, so callers never get null. The
     * field stays null, so the next call tries again.
     */
    @Override
    public ConnectionGroupConfigurations getConnectionGroupConfigurations() {
        if (connectionGroups == null && getBoolean("SRVINFO_CONNECTION_GROUPS", false)) {
            connectionGroups = ConfigRepository.getInstance().connectionGroups;
        }

        if (connectionGroups == null) {
            InputStream inputStream = getResources().openRawResource(de.talnolor.android.R.raw.haf_connection_group_config);

            try (Reader reader = new InputStreamReader(inputStream)) {
                ConnectionGroupConfigurations cluster = new JsonMapper().read(reader, ConnectionGroupConfigurations.class);
                if (cluster != null) {
                    cluster.setupDefaultSelectionGroups();
                    connectionGroups = cluster;
                }
            } catch (IOException | MappingException e) {
                Log.e("Cluster", "invalid or missing offline group configuration", e);
            }
        }

        if (connectionGroups == null) {
            throw new IllegalStateException("missing cluster configuration");
        }

        return connectionGroups;
    }

    /**
     * Loads haf_connection_options once and caches it. If it is missing or fails to parse, an
     * empty map is cached and no variants are tried. Otherwise the string gms-prod is split into
     * platform names with AppUtils.splitString, each name's variant is merged, and then the joined
     * name's variant. If the split yields gms and prod, the maps base_gms, base_prod and
     * base_gms_prod are added in that order before optimize runs.
     */
    @Override
    public RequestOptionMap getConnectionOptions() {
        if (connectionOptions == null) {
            RequestOptionMap options = loadRequestOptions(de.talnolor.android.R.raw.haf_connection_options);
            if (options == null) {
                options = new RequestOptionMap();
            } else {
                String baseOptions = getResources().getResourceName(de.talnolor.android.R.raw.haf_connection_options);
                String[] platforms = AppUtils.splitString("gms-prod", "-");

                for (String platform : platforms) {
                    addResourceOptions(options, baseOptions, platform);
                }

                if (platforms.length > 1) {
                    String mergedPlatforms = AppUtils.joinStrings(platforms, "_");
                    addResourceOptions(options, baseOptions, mergedPlatforms);
                }

                options.optimize();
            }
            connectionOptions = options;
        }

        return connectionOptions;
    }

    /**
     * HOME_MODULE is a colon-separated list. On tablets, modules named in
     * HOME_MODULE_TABLET_BLACKLIST are dropped and the rest keep their order, so a:b:c with
     * blacklist b gives a and c. Other devices get the list unfiltered.
     */
    public String[] getHomeModules() {

        String[] modules = getStringArray("HOME_MODULE", "");
        if (AppUtils.isTablet) {
            // Read through the static mInstance, which the constructor sets.
            List<String> blacklistedModules = Arrays.asList(mInstance.getStringArray("HOME_MODULE_TABLET_BLACKLIST", ""));
            List<String> modulesList = new ArrayList<>();

            for (String module : modules) {
                if (!blacklistedModules.contains(module)) {
                    modulesList.add(module);
                }
            }

            modules = modulesList.toArray(new String[0]);
        }

        return modules;
    }

    /** Whether the app guides the user along a trip (NAVIGATION_MODE other than OFF). */
    public boolean isNavigationEnabled() {
        return getNavigationMode() != NavigationMode.OFF;
    }

    /** Whether the app works without the server: the user's offline setting. */
    public boolean isOfflineMode() {
        return HomeSettings.getInstance().isOfflineMode();
    }

    /** Whether searches may go to the server at all (SEARCH_METHOD other than OFFLINE). */
    public boolean isOnlineEnabled() {
        return getSearchMethod() != SearchMethod.OFFLINE;
    }

    /** How many vias a trip request offers, at most ConnectionRequest.MAX_VIAS. */
    public int getViaCount() {
        // An unset or non-numeric value gives 1. The result is clamped to 0..MAX_VIAS, so -2 gives
        // 0 and anything above the maximum gives the maximum.
        return (int) Math.max(0, Math.min(getLong("REQUEST_VIA_COUNT", 1), ConnectionRequest.MAX_VIAS));
    }

    /** How many places to avoid a trip request offers, at most ConnectionRequest.MAX_ANTI_VIAS. */
    public int getAntiViaCount() {
        // Defaults to 0 when unset or non-numeric and is clamped the same way, between 0 and
        // MAX_ANTI_VIAS.
        return (int) Math.max(0, Math.min(getLong("REQUEST_ANTI_VIA_COUNT", 0), ConnectionRequest.MAX_ANTI_VIAS));
    }

    /**
     * The flag getters from here to isTripSearchHidden all go through ConfigBase.getBoolean: a
     * stored 1 or 0 decides, and anything else returns the default written beside the key.
     */
    public boolean isCommuterAlertEnabled() {
        return getBoolean("PUSH_COMMUTER_ALERT_ENABLED", false);
    }

    public boolean isConnectionPushEditHidden() {
        return getBoolean("PUSH_CONNECTION_EDIT_HIDDEN", false);
    }

    public boolean isCoordinateSearchDisabled() {
        return getBoolean("COORDINATE_SEARCH_DISABLED", false);
    }

    public boolean isDividerEnabled() {
        return getBoolean("STATIONTABLE_PRODUCT_DIVIDER", true);
    }

    public boolean isEarlierLaterEnabled() {
        return getBoolean("DETAILS_EARLIER_LATER_ENABLED", true);
    }

    public boolean isEditingRestricted() {
        return getBoolean("PUSH_EDITING_RESTRICTED", false);
    }

    public boolean isLineFilterEnabled() {
        return getBoolean("STATIONTABLE_LINE_FILTER_ENABLED", true);
    }

    public boolean isNearbyEnabled() {
        return getBoolean("LOCATION_SEARCH_NEARBY_ENABLED", true);
    }

    public boolean isOfflineDownloadEnabled() {
        return getBoolean("OFFLINE_DOWNLOAD_ENABLED", false);
    }

    public boolean isPushChannelRequired() {
        return getBoolean("PUSH_CHANNEL_REQUIRED", false);
    }

    public boolean isPushChannelSelectionEnabled() {
        return getBoolean("PUSH_CHANNEL_SELECTION_ENABLED", false);
    }

    public boolean isPushHistoryRefreshEnabled() {
        return getBoolean("PUSH_HISTORY_REFRESH_ENABLED", true);
    }

    public boolean isPushMonitorFlagRequired() {
        return getBoolean("PUSH_MONITOR_FLAG_REQUIRED", false);
    }

    public boolean isPushOptionRequired() {
        return getBoolean("PUSH_OPTION_REQUIRED", false);
    }

    /**
     * Reads PUSH_REQUIRES_MONITOR_FLAG, a different key from the PUSH_MONITOR_FLAG_REQUIRED read
     * by isPushMonitorFlagRequired, so the two can return different values.
     */
    public boolean requiresMonitorFlag() {
        return getBoolean("PUSH_REQUIRES_MONITOR_FLAG", false);
    }

    public boolean requiresRegionChannel() {
        return getBoolean("PUSH_REQUIRES_REGION_CHANNEL", false);
    }

    public boolean isRoutingDisabled() {
        return getBoolean("MAP_FLYOUT_ROUTING_DISABLED", false);
    }

    public boolean isServerSnoozeEnabled() {
        return getBoolean("PUSH_SERVER_SNOOZE_ENABLED", false);
    }

    public boolean isStationBoardDisabled() {
        return getBoolean("MAP_FLYOUT_STATIONBOARD_DISABLED", false);
    }

    public boolean isStationTableFilterEnabled() {
        return getBoolean("STATIONTABLE_FILTER_ENABLED", true);
    }

    public boolean isStationTableSimpleMode() {
        return getBoolean("STATIONTABLE_SIMPLE_MODE", false);
    }

    public boolean isSubscriptionInfoEnabled() {
        return getBoolean("DETAILS_SUBSCRIPTION_INFO_ENABLED", false);
    }

    public boolean isTripSearchHidden() {
        return getBoolean("EVENT_TRIP_SEARCH_HIDDEN", false);
    }

    /** Which push subscriptions the overview marks (PUSH_CHECK_MODE, default POSITIVE). */
    public PushCheckMode getPushCheckMode() {
        // valueOf matches exact constant names, so a stored value such as positive in lower case
        // throws and falls back to POSITIVE.
        try {
            return PushCheckMode.valueOf(getStringWithDefault("PUSH_CHECK_MODE", "POSITIVE"));
        } catch (IllegalArgumentException e) {
            return PushCheckMode.POSITIVE;
        }
    }

    /** Whether PUSH_FILTER lists the products to alert for or those to leave out. */
    public PushFilterMode getPushFilterMode() {
        // Parses like getPushCheckMode: an unknown name falls back to POSITIVE.
        try {
            return PushFilterMode.valueOf(getStringWithDefault("PUSH_FILTER_MODE", "POSITIVE"));
        } catch (IllegalArgumentException e) {
            return PushFilterMode.POSITIVE;
        }
    }

    public enum PushCheckMode {
        POSITIVE,
        NEGATIVE
    }

    public enum PushFilterMode {
        POSITIVE,
        NEGATIVE
    }
}
