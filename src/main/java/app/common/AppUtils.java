/*
 * Static helpers for an Android app that start activities, read build metadata, query device state
 * and hand work to the main thread. Activity launches go through startActivitySafely, which turns
 * a missing target into a false result instead of an exception; viewUri, handleInterAppUrl and
 * startAppOrStore all build on it. Build values come from reflection on the BuildConfig class
 * through getBuildConfigField, which yields null for any missing field, so each getter picks its
 * own fallback or error. Shared mutable state is the public static switches and currentLocale,
 * which updateLocale keeps in step with a Configuration.
 */
package app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.store.PlatformKitLoader;

import de.talnolor.app.MainConfig;

import androidx.core.os.LocaleListCompat;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

public class AppUtils 
{
    /**
     * Passes a plain-text share intent with subject and body straight to startActivity, so if no
     * app can take ACTION_SEND the ActivityNotFoundException reaches the caller.
     */
    public static void shareText(final Context context, final String subject, final String text, final String chooserText)
    {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }
    
    /**
     * Returns whether a matching activity existed; only ActivityNotFoundException is caught, so
     * other failures from startActivity still propagate.
     */
    public static boolean startActivitySafely(Context context, final Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Parses the URL into an ACTION_VIEW intent; setFlags replaces every flag on it, so passing 0
     * starts the target in the caller's task.
     */
    public static boolean viewUri(final Context context, final String url, final int flags)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(flags);
        return startActivitySafely(context, intent);
    }
    
    /**
     * Opens a link that belongs to another app (a scheme other than http and https) in that app.
     * Web links and links no installed app takes are left to the caller: the result is false then.
     */
    public static boolean handleInterAppUrl(final Context context, final String url, final boolean newTask)
    {
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        // A link with no scheme, such as a bare path, is treated like a web link and left to the
        // caller.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        // Adds FLAG_ACTIVITY_NEW_TASK only on request, which callers holding a non-activity
        // Context need.
        return viewUri(context, url, newTask ? Intent.FLAG_ACTIVITY_NEW_TASK : 0);
    }

    /**
     * Creates an empty, uniquely named JPEG file in the public pictures directory; the name is
     * img_ plus a yyyyMMdd_HHmmss time stamp and an underscore, then the random part
     * File.createTempFile inserts before .jpg.
     */
    public static File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        try {
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            return image;
        } catch (Throwable t) {
            // Any failure, including a checked IOException from createTempFile, is rethrown
            // unchanged without a throws clause.
            throw sneakyThrow(t);
        }
    }
    
    /**
     * Scales density-independent pixels by display density and rounds to the nearest integer: with
     * density 1.5, 3 dp gives 4.5 and rounds to 5 px; 16 dp at density 2.0 gives 32.
     */
    public static int dpToPx(Context context, float dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }
    
    /**
     * Mutable process-wide switches, both off until some caller sets them.
     */
    public static boolean debugEnabled = false;
    public static boolean verbose = false;
    /**
     * Whether a connection selected in the overview is drawn on the map. This build has maps.
     */
    public static boolean mapEnabled = true;

    /**
     * Resolves a theme attribute to the resource id it references in the context's current theme.
     */
    public static int getThemeResourceId(Context context, int attr) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[] { attr });
        int result = ta.getResourceId(0, 0);
        // The TypedArray is recycled before the zero check, so it is released on the error path
        // too.
        ta.recycle();
        // Zero means the theme does not define the attribute or it is not a resource reference;
        // the exception names the attribute to ease diagnosis.
        if(result==0) {
            throw new Resources.NotFoundException("Could not find Resource referenced by Theme-Attribute \"" + context.getResources().getResourceName(attr) + "\"");
        }
        return result;
    }

    /**
     * Reads a public static field of the BuildConfig class by reflection; any failure, such as the
     * class or the field being absent, yields null.
     */
    public static <T> T getBuildConfigField(final String fieldName)
    {
        T result = null;
        try
        {
            Class<?> buildConfig = Class.forName("de.talnolor.android.BuildConfig");
            Field field = buildConfig.getField(fieldName);
            // The cast to T is unchecked, so a type mismatch surfaces as a ClassCastException at
            // the caller's assignment, not inside this try block.
            result = (T) field.get(null);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }

    /**
     * Filled by updateLocale; stays null until that is called.
     */
    public static LocaleListCompat currentLocale;

    /**
     * Returns the installed package's versionName, or null when the package manager cannot find
     * the app's own package.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Unlike the other build getters, a missing HCI_VERSION field is an error rather than a null.
     */
    public static String getHciVersion()
    {
        String result = getBuildConfigField("HCI_VERSION");
        if (result == null)
        {
            throw new IllegalStateException("Unknown HCI version");
        }
        return result;
    }

	public static double getHciVersionNumber()
    {
        // Parses the version text as a decimal, so "1.45" gives 1.45; text that is not a number
        // throws NumberFormatException.
        return Double.parseDouble(getHciVersion());
    }

    /**
     * Builds a Dalvik-style agent of the form Dalvik/<vm version> (Linux; U; Android <release>;
     * <model> Build/<id>), lets the http.agent system property replace it, and may prefix an
     * app-specific part.
     */
    public static String getUserAgent(Context context)
    {
        StringBuilder userAgent = new StringBuilder(64);
        userAgent.append("Dalvik/");
        userAgent.append(System.getProperty("java.vm.version")); // such as 1.1.0
        userAgent.append(" (Linux; U; Android ");

        String version = Build.VERSION.RELEASE; // "1.0" or "3.4b5"
        // An empty release string falls back to 1.0 so the agent stays well-formed.
        userAgent.append(version.length() > 0 ? version : "1.0");

        // add the model for the release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model.length() > 0) {
                userAgent.append("; ");
                userAgent.append(model);
            }
        }
        String id = Build.ID; // "MASTER" or "M4-rc20"
        if (id.length() > 0) {
            userAgent.append(" Build/");
            userAgent.append(id);
        }
        userAgent.append(")");

        // The hand-built string is only the default; a set http.agent property wins.
        String finalUserAgent = System.getProperty("http.agent", userAgent.toString());

        // When the preferences hold UAVERSIONSTRING, its value, the app versionCode and the
        // release are prepended; for value X, versionCode 120 and release 13 the result starts
        // with X/120 (Android_13) and a space before the base agent.
        if(MainConfig.instance.preferences.values.containsKey("UAVERSIONSTRING"))
        {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo info = null;
            try
            {
                info = pm.getPackageInfo(packageName, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // ignored
            }
            // If the app's own package cannot be looked up, no prefix is added and the base agent
            // is returned.
            if(info != null)
            {
                finalUserAgent = MainConfig.instance.preferences.getString("UAVERSIONSTRING", null) + "/" + info.versionCode + " (Android_" + Build.VERSION.RELEASE + ") " + finalUserAgent;
            }
        }

        return finalUserAgent;
    }

    public static String getBuildYear() {
        return getBuildConfigField("BUILD_YEAR");
    }

    public static int getVersionCode()
    {
        Integer versionCode = getBuildConfigField("VERSION_CODE");
        // A missing VERSION_CODE field maps to 0.
        return (versionCode != null) ? versionCode.intValue() : 0;
    }

    public static String getBuildVersionLabel()
    {
        return getBuildConfigField("BUILD_VERSION_LABEL");
    }

    public static String getVersionName(boolean includeFlavorName)
    {
        // With the flavor, the two fields are joined by a space; a missing field appears as the
        // text null, since string concatenation converts null that way.
        if(includeFlavorName) {
            return getBuildConfigField("TALNOLOR_VERSION_NAME") + " " + getBuildConfigField("FLAVOR");
        }
        return getBuildConfigField("TALNOLOR_VERSION_NAME");
    }

    public static boolean hasPermission(Context context, final String permission)
    {
        // Checks the permission for this app's own package through the package manager.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWear()
    {
        final Boolean has = getBuildConfigField("HAS_WEAR");
        // Null-safe unboxing: an absent HAS_WEAR field counts as false.
        return has != null && has;
    }
    
    public static void hideKeyboard(Context context, View view)
    {
        // Without a view there is no window token to close the keyboard for, so the call does
        // nothing.
        if(view == null)
        {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
        {
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * From Android N on, the full locale preference list is kept; earlier versions offer only the
     * single config.locale.
     */
    public static void updateLocale(final Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = LocaleListCompat.wrap(config.getLocales());
        } else {
            currentLocale = LocaleListCompat.create(config.locale);
        }
    }

    public static boolean isDebugBuild()
    {
        final String buildType = getBuildConfigField("BUILD_TYPE");
        // Case-insensitive match, so debug or Debug also count.
        return buildType != null && buildType.toUpperCase().equals("DEBUG");
    }
    
    /**
     * Reports whether any known network is in the CONNECTED state.
     */
    public static boolean isNetworkConnected(Context context)
    {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            // Without a ConnectivityManager the state is unknown, and the method assumes a
            // connection rather than blocking the caller.
            return true;
        }
    
        // Returns on the first connected network; an empty network list ends in false.
        for (Network network : connectivityManager.getAllNetworks())
        {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
            {
                return true;
            }
        }
    
        return false;
    }
    
    /**
     * @param context {@link Context}
     * @return {@code true} if gps is activated and available for the current device.
     */
    public static boolean isGpsEnabled(final Context context)
    {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Evaluates whether the app's (i.e. not the system's!) layout direction is RTL.
     * <p>
     * The layout direction is retrieved from the app's {@link Resources}.
     */
    public static boolean isRtl(final Context context) {
        final Configuration config = context.getResources().getConfiguration();
        return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean hasTelephony(final Context context) {
        // Either GSM-style telephony or CDMA telephony counts as present.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
    }

	/**
	 * Launches the given package and, when it cannot be started, may send the user to its store
	 * page; returns true only if an activity was started.
	 */
	public static boolean startAppOrStore(final Context context, final String packageName, final boolean showErrorToast) {
		boolean result;
		final PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent == null)
		{
			// App does not have a specific launch intent, try starting a "MAIN/LAUNCHER" instead -> will only start activites in this package
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setPackage(packageName);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The new-task and clear-task flags are set only on this fallback intent; the
			// package's own launch intent is used with the flags it came with.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		if (startActivitySafely(context, intent))
		{
			result = true;
		}
		else
		{
			result = false;
            // showErrorToast decides whether the store page for the package is opened; the result
            // stays false either way.
            if(showErrorToast) {
                PlatformKitLoader.platformKit.openStoreForApp(context, packageName, true, 0);
            }
		}
		return result;
	}

    /**
     * Runs the task inline when already on the main thread, otherwise queues it to the main looper
     * and returns at once.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Runs the task on the main thread and blocks the calling thread until the task finishes or
     * 4000 ms pass, whichever comes first.
     */
    public static void runOnMainThreadAndWait(final Runnable task) {
        // On the main thread itself the task runs inline, because waiting there would block the
        // very looper that must run it.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            task.run();
        } else {
            Runnable wrapper = new Runnable() {
                @Override
                public void run() {
                    task.run();
                    // Inside the anonymous class, this is the wrapper, the same monitor the caller
                    // waits on.
                    synchronized (this) {
                        notify();
                    }
                }
            };
            // The caller holds the wrapper's lock while posting, and wait releases it, so the main
            // thread can only reach notify once the caller is waiting and the signal cannot be
            // lost.
            synchronized (wrapper) {
                runOnMainThread(wrapper);
                try {
                    // After a timeout or an interrupt the method returns anyway, so the task may
                    // still be pending or running; if the task throws, notify is skipped and the
                    // caller waits the full 4000 ms.
                    wrapper.wait(4000);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Opens the system details page for this app; NEW_TASK lets it start from a non-activity
     * Context, and startActivity is called directly, so a missing settings activity throws.
     */
    public static void openAppSettings(Context context) {
        final Intent settingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settingsIntent);
    }

    /**
     * Loads a raw resource by name as a UTF-8 properties file; returns null when no raw resource
     * has that name or reading fails.
     */
    public static Hashtable<String, String> loadRawProperties(Context context, String name) {
        Resources res = context.getResources();
        final int rawResId = res.getIdentifier(name, "raw", context.getPackageName());
        if (rawResId == 0) {
            return null;
        }
        Properties props = new Properties();
        try (InputStreamReader reader = new InputStreamReader(res.openRawResource(rawResId), "UTF-8")) {
            props.load(reader);
            // Properties is a Hashtable of objects, but load stores only strings, which is why
            // this raw cast can be used as a String map.
            return (Hashtable<String, String>) (Hashtable) props;
        } catch (Exception e) {
            return null;
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
