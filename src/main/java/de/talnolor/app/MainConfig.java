/*
 * Typed access to app settings held in the inherited preferences, turning stored booleans, ints
 * and strings into flags, bit masks and enum modes. Most getters read one key with a built-in
 * default. Several combine keys: offline search needs USE_OFFLINE_DATA, a non-online search method
 * and TestFlags.enabled. The push getters share the ENABLE_PUSH bit mask. Strings that match no
 * constant usually fall back to a default, but getNavigationMode throws instead. Each new instance
 * replaces the static references, so the last one constructed is the one the rest of the app
 * reaches.
 */
package de.talnolor.app;

import android.util.Log;

import androidx.annotation.NonNull;

import app.common.AppUtils;
import app.core.ConfigBase;
import app.config.HafConfig;
import app.push.subscription.test.TestFlags;

import de.talnolor.proguard.Keep;
import de.talnolor.proguard.KeepFields;

public abstract class MainConfig extends ConfigBase {
    
    /**
     * instance2, instance and INSTANCE always point at the same object, the most recently
     * constructed one; getInstance returns instance2.
     */
    public static MainConfig instance2;
    public static MainConfig instance;
    public static MainConfig INSTANCE;

    /** Product bits always added to a product filter (BASE_PRODUCT_MASK, none by default). */
    public int baseProductMask;

    public MainConfig(HafConfig internalPreferences) {
        super(internalPreferences);
        // Read only once, when the object is created; later preference changes do not update this
        // field.
        baseProductMask = preferences.getInt("BASE_PRODUCT_MASK", 0);
        instance2 = this;
        instance = this;
        INSTANCE = this;
    }

    public static MainConfig getInstance() {
        return instance2;
    }
    
    public TariffLayoutMode getTariffLayoutMode() {
        try {
            // A missing key yields DEFAULT, and a stored name that matches no constant is logged
            // and also gives DEFAULT.
            return TariffLayoutMode.valueOf(preferences.getString("TARIFF_LAYOUT_MODE", "DEFAULT"));
        } catch (Exception e) {
            Log.e("Config", "Illegal value for TARIFF_LAYOUT_MODE", e);
            return TariffLayoutMode.DEFAULT;
        }
    }
    
    public TariffRefreshMode getTariffRefreshMode() {
        try {
            // With no default, a missing key can hand null to valueOf. valueOf then throws, and
            // the catch returns OFF, so OFF is the effective default, with an error logged.
            return TariffRefreshMode.valueOf(preferences.getString("TARIFF_REFRESH_MODE", null));
        } catch (Exception e) {
            Log.e("Config", "Illegal value for TARIFF_REFRESH_MODE", e);
            return TariffRefreshMode.OFF;
        }
    }
    
    
    public boolean isHideStopsWithNoTimes() {
        return getBoolean("HIDE_STOPS_WITH_NO_TIMES", false);
    }

    public boolean isTwentyFourHourTime() {
        // Inverted flag: 24-hour time holds unless 12_HOURS_TIME is stored as true.
        return !getBoolean("12_HOURS_TIME", false);
    }

    public boolean isNavigationInBackground() {
        return getNavigationMode() == NavigationMode.BACKGROUND;
    }

    public boolean isTakeMeHomeAvailable() {
        // All four must hold: no RalneVik mode, a query or server URL, and both GIS_AVAIL and
        // BRING_ME_HOME_AVAIL, which default to true.
        return !isRalneVikEnabled() && (hasBaseQueryUrl() || hasTalnolorServerUrl()) && getBoolean("GIS_AVAIL", true) && getBoolean("BRING_ME_HOME_AVAIL", true);
    }

    public boolean isCombinedConnDepartureEnabled() {
        return getBoolean("COMBINED_CONN_DEPARTURE_ENABLED", false);
    }

    public boolean isConsectionSubscriptionEnabled() {
        return getBoolean("ENABLE_CONSECTION_SUBSCRIPTION", false);
    }

    public boolean isPushNoFlags() {
        // Inverted: true only when PUSH_ACTIVATE_NO_FLAGS is explicitly stored as false.
        return !getBoolean("PUSH_ACTIVATE_NO_FLAGS", true);
    }

    public boolean isPushNoChannels() {
        // Inverted the same way: true only when PUSH_ACTIVATE_NO_CHANNELS is stored as false.
        return !getBoolean("PUSH_ACTIVATE_NO_CHANNELS", true);
    }

    public boolean isHciEnabled() {
        return getBoolean("HCI_ENABLED", false);
    }

    public boolean isPushHciEnabled() {
        return getBoolean("PUSH_ENABLE_HCI", false);
    }

    public boolean isPushSingleOptionsHidden() {
        return getBoolean("PUSH_HIDE_SINGLE_PUSH_OPTIONS", false);
    }

    public boolean isHomeScreenEditable() {
        return getBoolean("HOME_SCREEN_EDITABLE", true);
    }

    public boolean isPushFlagTwoSet() {
        return hasPushFlag(2);
    }

    public enum JourneyPushMode {
        NORMAL,
        ALL
    }

    public boolean isJourneyPushFor(JourneyPushMode journeyMode) {
        // JOURNEY_PUSH_MODE 1 matches NORMAL only and 2 matches ALL only; 0 or any other value
        // matches neither. Push bit 4 must also be set. Example: ENABLE_PUSH 6 with mode 2 gives
        // true for ALL and false for NORMAL.
        int value = preferences.getInt("JOURNEY_PUSH_MODE", 0);
        return hasPushFlag(4) && ((value == 1 && journeyMode == JourneyPushMode.NORMAL) || (value == 2 && journeyMode == JourneyPushMode.ALL));
    }

    public boolean isLinePushEnabled() {
        return getBoolean("ENABLE_LINE_PUSH", false);
    }

    public boolean isDbMtFeatured() {
        return getBoolean("DB_MT_FEATURED", false);
    }

    public boolean isMultiStationTableEnabled() {
        return getBoolean("MULTI_STATIONTABLE_ENABLED", false);
    }


    public boolean isOfflineSearchEnabled() {
        // Chains through isOfflineDataEnabled, so it also needs a search method other than ONLINE.
        return isOfflineDataEnabled() && TestFlags.enabled;
    }

    /**
     * Whether a search falls back to the offline data when the device has no network: only in the
     * hybrid search method, with offline search enabled.
     */
    public boolean isOfflineFallbackEnabled() {
        return getSearchMethod() == SearchMethod.HYBRID && isOfflineSearchEnabled();
    }

    public boolean isOfflineStationsAvailable() {
        // Unlike offline search, the stations-only setting alone is enough here, still gated by
        // TestFlags.enabled.
        return (isOfflineDataEnabled() || isOfflineStationsOnly()) && TestFlags.enabled;
    }

    public boolean hasBaseQueryUrl() {
        // A missing key and an empty value both count as no URL.
        return !"".equals(preferences.getString("BASE_QUERYP2W", ""));
    }

    public boolean isConnOptionsProfilesEnabled() {
        return getBoolean("CONN_OPTIONS_PROFILES", false);
    }

    public boolean isPushChannelManagementEnabled() {
        return getBoolean("PUSH_ENABLE_CHANNEL_MANAGEMENT", false);
    }

    public boolean isPushEnabled() {
        // Any non-zero ENABLE_PUSH mask turns push on, whatever its bits; line push alone is
        // enough too.
        return preferences.getInt("ENABLE_PUSH", 0) != 0 || isLinePushEnabled();
    }

    public boolean hasPushFlag(int flag) {
        // Bitwise test against the ENABLE_PUSH mask. With a mask of 6, flags 2 and 4 are set and
        // flag 1 is not; a combined flag such as 3 is true if either bit is set.
        return (flag & preferences.getInt("ENABLE_PUSH", 0)) != 0;
    }

    /** Whether a saved subscription's connection is reloaded by its reconstruction key. */
    public boolean isPushReconstructionEnabled() {
        return getBoolean("PUSH_RECONSTRUCTION_ENABLED", false);
    }

    public boolean isPushAlternativesUseSot() {
        return getBoolean("PUSH_ALTERNATIVES_USE_SOT", false);
    }

    public boolean hasTalnolorServerUrl() {
        // Only the key's presence counts, not its value, so an empty URL entry still counts; HCI
        // being enabled counts as having a server too.
        return preferences.values.containsKey("URL_TALNOLOR_SERVER") || isHciEnabled();
    }

    public boolean isRealGraphEnabled() {
        return getBoolean("USE_REALGRAPH", false);
    }
            
    public boolean isDetailsRemindersEnabled() {
        return getBoolean("DETAILS_REMINDERS_ENABLED", false);
    }

    public boolean isRequestOptionsResetEnabled() {
        return getBoolean("ENABLE_REQUEST_OPTIONS_RESET", true);
    }

    @Override
    public int getConnectionProductBits() {
        return preferences.getInt("MAX_ANTI_VIAS", 0);
    }

    public boolean isPushShowEmptyGroups() {
        return getBoolean("PUSH_SHOW_EMPTY_GROUPS", true);
    }

    @Override
    public int getStationTableProductBits() {
        return preferences.getInt("MAX_VIAS", 2);
    }

    public boolean isPushIntervalButtonsShown() {
        return getBoolean("PUSH_INTERVAL_OVERVIEW_SHOW_BUTTONS", false);
    }

    public boolean isStationTableRequestOptionsDisabled() {
        return getBoolean("DISABLE_STATIONTABLE_REQUEST_OPTIONS", false);
    }

    public boolean isRalneVikEnabled() {
        return getBoolean("RALNEVIK_ENABLED", false);
    }

    public boolean isConnectionWalkInfosDisabled() {
        return getBoolean("DISABLE_CONNECTION_WALK_INFOS", false);
    }

    @Override
    public boolean isTrainSearchEnabled() {
        return getBoolean("DATE_REFORMAT", false);
    }

    /** Whether station boards are offered for stops only (not for addresses or points of interest). */
    public boolean isStationTableForStationsOnly() {
        return getBoolean("STATIONTABLE_FOR_STATIONS_ONLY", false);
    }

    public boolean isOfflineStationsOnly() {
        return getBoolean("USE_OFFLINE_STATIONS_ONLY", false);
    }

    public boolean isHybridOrButtonRefresh() {
        // HYBRID_REFRESH makes both this and isRefreshModePullOrHybrid true; a missing or unknown
        // REFRESH_MODE makes both false.
        switch (preferences.getString("REFRESH_MODE", "")) {
            case "BUTTON_REFRESH_ONLY":
            case "HYBRID_REFRESH":
                return true;
        }
        return false;
    }

    public boolean isOverviewFirstTrainTimesShown() {
        return getBoolean("OVERVIEW_SHOW_FIRST_TRAIN_TIMES", false);
    }

    public boolean isDeviationSectionFromAttributes() {
        return getBoolean("DISPLAY_DEVIATION_SECTION_FROM_ATTRIBUTES", false);
    }

    public final TariffListMode getTariffListMode(String name, TariffListMode defaultValue) {
        try {
            // The caller chooses the key and fallback. Only IllegalArgumentException is caught,
            // which valueOf throws for an unknown name; a missing key yields the fallback's name.
            return TariffListMode.valueOf(preferences.getString(name, defaultValue.name()));
        } catch (IllegalArgumentException e) {
            Log.e("Config", "Illegal value for " + name, e);
            return defaultValue;
        }
    }


    public ConnectionGroupMode getConnectionGroupMode() {
        // A missing or unknown value gives UNGROUPED.
        switch (preferences.getString("CONNECTION_GROUP_MODE", "")) {
            case "EXPANDABLE_GROUPS":
                return ConnectionGroupMode.EXPANDABLE_GROUPS;
            case "TABBED_GROUPS":
                return ConnectionGroupMode.TABBED_GROUPS;
        }

        return ConnectionGroupMode.UNGROUPED;
    }

    public enum ConnectionGroupMode {
        UNGROUPED,
        EXPANDABLE_GROUPS,
        TABBED_GROUPS
    }

    public boolean isPassengerFeedbackEnabled() {
        return getBoolean("ENABLE_PASSENGER_FEEDBACK", false);
    }

    public PushInfoTextMode getPushConsectionInfoTextMode() {
        // Only the exact string POSITIVE selects POSITIVE; everything else, including a missing
        // key, is NEGATIVE.
        switch (preferences.getString("PUSH_CONSECTION_SUBSCRIPTION_INFO_TEXT", "")) {
            case "POSITIVE":
                return PushInfoTextMode.POSITIVE;
        }

        return PushInfoTextMode.NEGATIVE;
    }

    public enum PushInfoTextMode {
        POSITIVE,
        NEGATIVE
    }

    /** Whether an alert's trip search uses the configured request options. */
    public boolean getPushRequestOptions() {
        return getBoolean("PUSH_REQUEST_OPTIONS", false);
    }

    public boolean isStationTableCallPrevented() {
        return getBoolean("PREVENT_STATIONTABLE_CALL", false);
    }

    public DelayedTimeFormat getDelayedTimeFormat() {
        // A missing or unrecognised value gives SCHEDULED_DELAY, the same as the stored default.
        switch (preferences.getString("DELAYED_TIME_FORMAT", "SCHEDULED_DELAY")) {
            case "SCHEDULED_REAL":
                return DelayedTimeFormat.SCHEDULED_REAL;
            case "REAL_ICON":
                return DelayedTimeFormat.REAL_ICON;
        }

        return DelayedTimeFormat.SCHEDULED_DELAY;
    }

    public enum DelayedTimeFormat {
        SCHEDULED_DELAY,
        SCHEDULED_REAL,
        REAL_ICON
    }

    public boolean isTripSearchCallPrevented() {
        return getBoolean("PREVENT_TRIPSEARCH_CALL", false);
    }

    public DropDownPosition getConnectionRequestDropDown() {
        // Any value other than UNDER or ABOVE, including a missing one, gives DISABLE.
        switch (preferences.getString("CONNECTION_REQUEST_DROP_DOWN", MainConfig.DropDownPosition.DISABLE.name())) {
            case "UNDER":
                return MainConfig.DropDownPosition.UNDER;
            case "ABOVE":
                return MainConfig.DropDownPosition.ABOVE;
            default:
                return MainConfig.DropDownPosition.DISABLE;
        }
    }

    public boolean isDetailsSwipeHeaderScrollEnabled() {
        return getBoolean("DETAILS_SWIPE_HEADER_SCROLL", false);
    }

    public SearchHistoryItemMode getOnHistoryItemSelected() {
        // A missing or unrecognised value gives SEARCH_KEEP_TIME.
        switch (preferences.getString("ON_HISTORY_ITEM_SELECTED", "SEARCH_KEEP_TIME")) {
            case "SEARCH":
                return SearchHistoryItemMode.SEARCH;
            case "FILL":
                return SearchHistoryItemMode.FILL;
        }

        return SearchHistoryItemMode.SEARCH_KEEP_TIME;
    }

    public boolean isAnabShowDepArrTabs() {
        return getBoolean("ANAB_SHOW_DEP_ARR_TABS", true);
    }

    public boolean isAnabOptDirectionOnly() {
        return getBoolean("ANAB_OPT_DIRECTION_ONLY", false);
    }

    public NavigationMode getNavigationMode() {
        // With AppUtils.verbose set, navigation is forced OFF before the stored value is read.
        if (AppUtils.verbose)
            return NavigationMode.OFF;

        switch (preferences.getString("NAVIGATION_MODE", "OFF")) {
            case "OFF":
                return NavigationMode.OFF;
            case "BACKGROUND":
                return NavigationMode.BACKGROUND;
            default:
                // Unlike the other mode getters, an unknown value throws instead of falling back,
                // so a bad NAVIGATION_MODE fails at the first call.
                throw new RuntimeException("Illegal config value for NAVIGATION_ENABLED: " + preferences.getString("NAVIGATION_MODE", null));
        }
    }

    public boolean isLocationInfoFeederShown() {
        return getBoolean("LOCATIONINFO_SHOW_FEEDER_AND_FETCHER", false);
    }

    public int getPushMaxIntervalMinutes() {
        return preferences.getInt("PUSH_MAX_INTERVALL_MINUTES", 2 * 60);
    }

    public boolean isRequestOptionDescriptionShown() {
        return getBoolean("REQUEST_SHOW_OPTION_DESCRIPTION", false);
    }

    public RequestInitCurrentPosMode getRequestInitCurrentPosMode() {
        try {
            // A missing key gives OFF; a name with no matching constant is logged and also gives
            // OFF.
            return RequestInitCurrentPosMode.valueOf(preferences.getString("REQUEST_INIT_CURRENT_POS_AS_START", "OFF"));
        } catch (Exception e) {
            Log.e("Config", "Illegal value for REQUEST_INIT_CURRENT_POS_AS_START", e);
            return RequestInitCurrentPosMode.OFF;
        }
    }

    public final boolean containsStationTableTab(String tab) {
        String prefValue = preferences.getString("STATION_TABLE_TABS", "");
        // Substring match on the stored string, not a split into items: tab "DEP" matches a stored
        // "DEP,ARR" and also any longer name containing "DEP".
        return prefValue.contains(tab);
    }

    public boolean isDetailsSwipeHeaderEnabled() {
        return getBoolean("DETAILS_SWIPE_HEADER", false);
    }

    public enum NavigationMode {
        OFF,
        BACKGROUND
    }

    /**
     * The constant of the default's enum named by the key's value; the default when the value is
     * missing or names no constant.
     */
    public <E extends Enum<E>> E getEnumValue(String key, E defaultValue) {
        // A missing key gives the default at once; otherwise the value must equal a constant's
        // name exactly, including case.
        String value = getStringWithDefault(key, null);
        if (value != null) {
            // getDeclaringClass gives the enum type even for constants with their own bodies, so
            // every constant of the default's type is tried.
            for (E constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                if (constant.name().equals(value)) {
                    return constant;
                }
            }
        }
        return defaultValue;
    }

    public SearchMethod getSearchMethod() {
        // A missing or unrecognised value gives ONLINE, which turns off offline data and with it
        // offline search and fallback.
        switch (preferences.getString("SEARCH_METHOD", "ONLINE")) {
            case "OFFLINE":
                return SearchMethod.OFFLINE;
            case "HYBRID":
                return SearchMethod.HYBRID;
        }

        return SearchMethod.ONLINE;
    }

    public enum SearchMethod {
        ONLINE,
        OFFLINE,
        HYBRID
    }

    public SearchTriggerMode getSearchTrigger() {
        return parseSearchTrigger(preferences.getString("SEARCH_TRIGGER", "MANUAL_ONLY"));
    }

    public boolean isRefreshModePullOrHybrid() {
        switch (preferences.getString("REFRESH_MODE", "")) {
            case "PULL_TO_REFRESH_ONLY":
            case "HYBRID_REFRESH":
                return true;
        }
        return false;
    }

    public SearchTriggerMode parseSearchTrigger(@NonNull String mode) {
        // A value that names no mode gives MANUAL_ONLY, the same as the default used by
        // getSearchTrigger.
        switch (mode) {
            case "MANUAL_ONLY":
                return SearchTriggerMode.MANUAL_ONLY;
            case "LOCATION_INPUT":
                return SearchTriggerMode.LOCATION_INPUT;
            case "ANY_INPUT":
                return SearchTriggerMode.ANY_INPUT;
        }

        return SearchTriggerMode.MANUAL_ONLY;
    }

    public boolean isOfflineDataEnabled() {
        // Switched off whenever the search method is ONLINE, even if USE_OFFLINE_DATA is true.
        return getBoolean("USE_OFFLINE_DATA", false) && getSearchMethod() != SearchMethod.ONLINE;
    }

    public RalneVikBarPosition getRalneVikBarPosition() {
        // A missing or unrecognised value gives INVISIBLE.
        switch (preferences.getString("RALNEVIK_BAR_POSITION", RalneVikBarPosition.INVISIBLE.name())) {
            case "UNDER":
                return RalneVikBarPosition.UNDER;
            case "ABOVE":
                return RalneVikBarPosition.ABOVE;
            default:
                return RalneVikBarPosition.INVISIBLE;
        }
    }

    public enum RalneVikBarPosition {
        UNDER,
        ABOVE,
        INVISIBLE
    }

    public enum IconColorMode {
        SINGLECOLOR,
        MULTICOLOR
    }

    @KeepFields
    public enum RequestInitCurrentPosMode {
        OFF,
        APP_START,
        ON_DEMAND
    }

    @KeepFields
    public enum TariffRefreshMode {
        OFF,
        CON_DETAILS, 
        TARIFF_SCREEN, 
    }

    @Keep
    public enum TariffListMode {
        OFF,
        UNGROUPED, GROUPED, EXPANDABLE, AUTO_EXPAND_FIRST
    }

    public enum SearchHistoryItemMode {
        SEARCH_KEEP_TIME,
        SEARCH,
        FILL
    }

    public enum SearchTriggerMode {
        MANUAL_ONLY,
        LOCATION_INPUT,
        ANY_INPUT
    }

    @Keep
    public enum TariffLayoutMode {
        DEFAULT,
        SIMPLE
    }
    
    public enum DropDownPosition {
        UNDER,
        ABOVE,
        DISABLE
    }

    public enum ListVisibilityMode {
        GONE,
        BAR,
        LIST
    }
}
