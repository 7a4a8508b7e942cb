/*
 * Base class for app-store integrations. Subclasses supply the platform, store URLs, services
 * version and location provider. The shared methods check whether an app can handle store links,
 * open an app's store page with an optional web fallback, and show a dialog that leads to the
 * system location settings. Store links are built by appending the app id directly to the store
 * URL prefix.
 */
package app.store

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings
import app.common.AppUtils
import app.net.platform.Platform
import c.a.position.LocationProvider
import de.talnolor.common.R
import java.util.Locale

abstract class StoreLauncher {

    abstract fun getPlatform(): Platform
    abstract fun getStoreWebUrl(): String
    abstract fun getStoreAppUrl(): String
    abstract fun getLocationServiceErrorMessageId(): Int
    abstract fun getServicesVersion(context: Context): String?
    abstract fun openStoreReview(activity: Activity)
    abstract fun getLocationService(context: Context): LocationProvider?
    abstract fun getServicesVersionPrefix(context: Context, lowercaseString: Boolean): String?

    protected class LocationSettingsListener(private val mContext: Context) : DialogInterface.OnClickListener {
        // Opening the settings screen can fail on some devices; the failure is swallowed, so the
        // dialog simply closes.
        override fun onClick(dialog: DialogInterface?, which: Int) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            try {
                mContext.startActivity(intent)
            } catch (e: Exception) {
                // Ignore if the settings screen cannot be opened
            }
        }
    }

    fun Context.getLocalizedString(resourceId: Int, useDefaultLocale: Boolean): String {
        // true uses the current configuration's locale, and false forces English.
        val locale : Locale = when (useDefaultLocale) {
            true -> resources.configuration.locale
            else -> Locale.ENGLISH
        }
        // The configuration is copied so the receiver's own resources stay unchanged; the string
        // is read through a context derived from the copy.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        return createConfigurationContext(configuration).getString(resourceId)
    }

    fun isStoreAvailable(context: Context): Boolean {
        // Resolves a view intent for the bare store app URL and returns true when some activity
        // matches by default.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getStoreAppUrl()))
        return context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
    }

    open fun openStoreForApp(context: Context, appId: String, withFallbackToWeb: Boolean = false, intentFlags: Int = 0): Boolean {
        // Tries the store app link first. Only if that fails and a fallback was requested does it
        // try the web link, and it returns true if either launch reports success.
        return AppUtils.viewUri(context, getStoreAppUrl() + appId, intentFlags)
                || (withFallbackToWeb && AppUtils.viewUri(context, getStoreWebUrl() + appId, intentFlags))
    }

    fun showLocationServiceErrorDialog(context: Context) {
        // The Yes button opens location settings through LocationSettingsListener; No only
        // dismisses the dialog.
        AlertDialog.Builder(context)
                .setTitle(R.string.haf_gps_off_title)
                .setMessage(getLocationServiceErrorMessageId())
                .setPositiveButton(R.string.haf_yes, LocationSettingsListener(context))
                .setNegativeButton(R.string.haf_no, null)
                .show()
    }

}
