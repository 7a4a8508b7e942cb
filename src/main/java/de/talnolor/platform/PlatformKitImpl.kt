/*
 * Supplies Google Play values to the StoreLauncher base: the platform id, store link prefixes, a
 * location provider only when Play services report success, the installed services version, and a
 * store launch for the app's own package.
 */
package de.talnolor.platform

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import c.a.position.LocationProvider
import app.net.platform.Platform as PlatformId
import app.store.FusedLocationProvider
import app.store.StoreLauncher

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import de.talnolor.common.R

class PlatformKitImpl : StoreLauncher() {

    override fun getPlatform(): PlatformId = PlatformId.GOOGLE

    /**
     * Both store links end in id=, so an application id has to be appended to form a full link.
     */
    override fun getStoreAppUrl(): String = "market://details?id="

    override fun getStoreWebUrl(): String = "https://play.google.com/store/apps/details?id="

    override fun getLocationServiceErrorMessageId(): Int = R.string.haf_error_current_position_show_settings

    override fun getLocationService(context: Context): LocationProvider? {
        // Only SUCCESS counts as available; any other result yields no location provider.
        val isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        return if (isGooglePlayServicesAvailable) {
            FusedLocationProvider.getInstance(context)
        } else {
            null
        }
    }

    /**
     * Returns name and code, so a name 1.0 with code 7 gives "1.0 (Code: 7)"; if the package is
     * not installed the lookup throws and "missing" is returned, so the result is never null.
     */
    override fun getServicesVersion(context: Context): String? {
        var version = "missing"
        try {
            val googlePlayServicesPackage = "com.google.android.gms"
            val googlePlayServicesPackageInfo = context.packageManager.getPackageInfo(googlePlayServicesPackage, 0)
            val name = googlePlayServicesPackageInfo.versionName
            val code = googlePlayServicesPackageInfo.versionCode
            version = "$name (Code: $code)"
        } catch (ex: PackageManager.NameNotFoundException) {
            // Google Play services not installed, version stays "missing"
        }
        return version
    }

    override fun getServicesVersionPrefix(context: Context, isOrIam: Boolean): String? {
        return context.getLocalizedString(R.string.haf_settings_info_play_services, isOrIam)
    }

    /**
     * Passes the calling activity's own package name, so the store is opened for this app itself.
     */
    override fun openStoreReview(activity: Activity) {
        openStoreForApp(activity, activity.packageName, true)
    }
}
