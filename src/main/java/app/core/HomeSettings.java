/*
 * Keeps the user's own settings in three Storage profiles. homeStore holds the home location's
 * name and type, rmsStore the offline switch, and appStore the theme, sort mode, selected group,
 * crash reporting, tracking and searchNow. The object is created on the first getInstance call and
 * reused. Field initializers run in declaration order, so persistSortMode and persistSelectedGroup
 * are read from MainConfig before the fields that use them. setHomeLocation and getHomeLocation
 * work as a pair through the location cache.
 */
package app.core;

import android.content.Context;

import app.push.subscription.test.TestFlags;
import app.data.location.Cache;
import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.storage.Storage;
import app.util.AppUtils;
import app.wear.LocationSync;
import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.Location;

public class HomeSettings {

    public static HomeSettings instance;

    public final Storage homeStore = AppUtils.getProfileByName("HomeInfo");
    public final Storage rmsStore = AppUtils.getProfileByName("rmsonoffmode");
    public final Storage appStore = AppUtils.getProfileByName("ResultRegistry");

    public String homeName;
    public boolean persistSortMode = MainConfig.instance2.getBoolean("OVERVIEW_PERSIST_SORT_MODE", true);
    public boolean persistSelectedGroup = MainConfig.instance2.getBoolean("CONNECTION_GROUPS_PERSIST_SELECTED_GROUP", false);

    /**
     * Restored only when persisting is on and a name is stored. A stored name matching no
     * ConnectionSortType makes valueOf throw IllegalArgumentException during construction.
     */
    public TalnolorDataTypes.ConnectionSortType connectionSortType = persistSortMode && appStore.getString("connectionSortMode") != null
            ? TalnolorDataTypes.ConnectionSortType.valueOf(appStore.getString("connectionSortMode")) : null;

    /**
     * Id of the connection group the trip results show first, or null. Starts from the stored
     * value when persistSelectedGroup is set; writers store it themselves under "selectedGroupId".
     */
    public String selectedGroupId = persistSelectedGroup ? appStore.getString("selectedGroupId") : null;

    public static HomeSettings getInstance() {
        if (instance == null) {
            instance = new HomeSettings();
        }

        return instance;
    }

    /**
     * The stored theme counts only when THEME_MODE_AVAILABLE is set; otherwise the default theme
     * resource decides. A stored id matching no ThemeMode is replaced by the default, which is
     * also written back.
     */
    public ThemeMode getTheme(Context context) {
        String themeId = appStore.getString("theme");
        ThemeMode theme;
        if (themeId != null && MainConfig.instance2.getBoolean("THEME_MODE_AVAILABLE", false)) {
            theme = findTheme(themeId);
            if (theme == null) {
                theme = findTheme(context.getResources().getString(R.string.haf_default_theme_id));
                appStore.putString("theme", theme.toString());
            }
        } else {
            theme = findTheme(context.getResources().getString(R.string.haf_default_theme_id));
        }
        return theme;
    }

    /**
     * The type comes from homeType or, when that is absent, from probing the cache with types 1,
     * 2, 3 and 4 in that order. The first hit wins, no hit gives 0, and the result is stored so
     * the probe runs once. A homeType that fails to parse leaves 0. The cached location is
     * returned, so a name the cache lacks gives null.
     */
    public Location getHomeLocation() {
        Location home = new Location(homeStore.getString("home"));
        int type = 0;
        if (!homeStore.contains("homeType")) {
            // try to detect type from datacache
            String name = homeStore.getString("home");
            Location loc = new Location(name);
            Cache<Location> locationCache = CacheRegistry.getLocationCache();
            loc.setType(1);
            if (locationCache.find(loc) != null) {
                type = 1;
            } else {
                loc.setType(2);
                if (locationCache.find(loc) != null) {
                    type = 2;
                } else {
                    loc.setType(3);
                    if (locationCache.find(loc) != null) {
                        type = 3;
                    } else {
                        loc.setType(4);
                        if (locationCache.find(loc) != null) {
                            type = 4;
                        } else {
                            type = 0; // unknown
                        }
                    }
                }
            }
            homeStore.putString("homeType", String.valueOf(type));
        } else {
            try {
                type = Integer.parseInt(homeStore.getString("homeType"));
            } catch (Exception ex) {
                // ignore
            }
        }
        home.setType(type);
        CacheEntry<Location> locationCacheEntry = CacheRegistry.getLocationCache().find(home);
        return locationCacheEntry != null ? locationCacheEntry.getValue() : null;
    }

    /**
     * Only the exact string true counts; unset means off.
     */
    public boolean isCrashlyticsEnabled() {
        return "true".equals(appStore.getString("crashlytics"));
    }

    /**
     * SEARCH_METHOD OFFLINE or ONLINE decides outright. Otherwise the user's switch counts only
     * when stored as 1, and even then is overridden to false when offline data is enabled and
     * TestFlags.isQA is not set. With switch 1 and offline data enabled, the result is false, or
     * true when isQA is set.
     */
    public boolean isOfflineMode() {

        if (MainConfig.instance2.getSearchMethod() == MainConfig.SearchMethod.OFFLINE) {
            return true;
        }

        if (MainConfig.instance2.getSearchMethod() == MainConfig.SearchMethod.ONLINE) {
            return false;
        }

        String value = rmsStore.getString("rmsonoffmode");
        boolean mode = value != null && value.equals("1");

        return mode && !(MainConfig.instance2.isOfflineDataEnabled() && !TestFlags.isQA);
    }

    /**
     * Unset falls back to TRACKING_ENABLED_DEFAULT; once stored, only 1 means enabled.
     */
    public boolean isTrackingEnabled() {
        String tracking = appStore.getString("tracking");
        if (tracking == null) {
            return MainConfig.instance2.getBoolean("TRACKING_ENABLED_DEFAULT", true);
        }

        return "1".equals(tracking);
    }

    /**
     * Whether a request taken up again (history, departures) searches at once. Stored as "1"/"0"
     * under "searchNow"; unset means true.
     */
    public boolean isSearchNowEnabled() {
        String searchNow = appStore.getString("searchNow");
        return searchNow == null || "1".equals(searchNow);
    }

    /**
     * Stored by enum name when persistSortMode is set, so a null argument is only allowed when
     * persisting is off.
     */
    public void setConnectionSortType(TalnolorDataTypes.ConnectionSortType connectionSortType) {
        this.connectionSortType = connectionSortType;
        if (persistSortMode) {
            appStore.putString("connectionSortMode", connectionSortType.name());
        }
    }

    /**
     * The location goes to CacheRegistry first, null included, so getHomeLocation can later find
     * it by name and type. Null clears both keys; otherwise the name and type are saved. A wear
     * device is updated only when hasWear reports one.
     */
    public void setHomeLocation(Location home) {

        CacheRegistry.store(home);
        if (home == null) {
            homeStore.remove("home");
            homeStore.remove("homeType");

            if (app.common.AppUtils.hasWear()) {
                LocationSync.current.clearHome(null);
            }
        } else {
            homeStore.putString("home", home.getName());
            homeStore.putString("homeType", String.valueOf(home.getType()));
            if (app.common.AppUtils.hasWear()) {
                LocationSync.current.setHome(home, null);
            }
        }
    }

    public enum ThemeMode {
        LIGHT, DARK, SYSTEM
    }

    /**
     * Compares against each constant's toString, case-sensitively; returns null when none matches.
     */
    public final ThemeMode findTheme(String value) {
        for (ThemeMode theme : ThemeMode.values()) {
            if (theme.toString().equals(value)) {
                return theme;
            }
        }

        return null;
    }
}
