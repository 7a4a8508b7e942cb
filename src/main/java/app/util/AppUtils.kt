/*
 * Top-level helpers shared across the app, with no state of their own beyond three lazily filled
 * singletons. initStorage must run before createStorage, getProfileByName or createStorageIndex,
 * and getWidgetScheduler and getProfileStore build their objects on first use. Most functions turn
 * journey, stop, price or subscription data into display text, using string resources looked up by
 * name and switches read from the app configuration. One group builds push-subscription checkbox
 * lists and later reads them back in the same order. Other groups schedule widget refreshes
 * through AlarmManager and per-widget SharedPreferences, pick a ticketing connector, and send
 * content items and history requests to the right screen through the Navigator.
 */
@file:JvmName("AppUtils")

package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.material.snackbar.Snackbar
import de.talnolor.app.MainConfig
import de.talnolor.data.GeoPoint
import de.talnolor.data.GeoRect
import de.talnolor.data.TalnolorDataTypes.Alternatives
import de.talnolor.data.TalnolorDataTypes.IVGisType
import de.talnolor.data.TalnolorDataTypes.LineStyle
import de.talnolor.data.TalnolorDataTypes.ProblemState
import de.talnolor.data.Location
import de.talnolor.data.Platform
import de.talnolor.data.TariffProductData
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration
import de.talnolor.main.TalnolorApp
import de.talnolor.tariff.TariffUpdateTask
import de.talnolor.tariff.filters.config.TariffFilter
import de.talnolor.ticketing.TicketEosConnector
import de.talnolor.tracking.Webbug
import de.talnolor.tracking.data.TrackingParam
import de.talnolor.ui.view.ComplexButton
import de.talnolor.ui.view.ErasableEditText
import de.talnolor.widget.services.NearbyDeparturesWidgetReceiver
import de.talnolor.widget.utils.RefreshMode
import app.common.BackgroundTask
import app.common.TextStyle as DateFormatType
import app.common.DismissClickListener
import app.common.TextLength as DurationFormat
import app.common.VersionStatusDialog as ErrorDialogRunnable
import app.common.ReadException
import app.common.RunnableClickSpan
import app.common.AppUtils as SystemUtils
import app.common.WriteException
import app.common.binding.CheckedChangeListener
import app.common.binding.CheckedObserver
import app.common.binding.DisabledObserver
import app.common.binding.DrawableObserver
import app.common.binding.EditTextObserver
import app.common.binding.EditTextWatcher
import app.common.binding.EnabledObserver
import app.common.binding.SelectedObserver
import app.common.binding.TagObserver
import app.common.binding.TextObserver
import app.common.binding.VisibilityObserver
import app.core.AppConfig
import app.core.AppComponents as AppHost
import app.core.TalnolorException
import app.core.Navigator
import app.core.HomeSettings as UserSettings
import app.config.ConfigRepository
import app.config.tracking.TrackingParser as TrackingConfig
import app.permission.PermissionHost
import app.push.subscription.Attribute
import app.push.subscription.IndexedList as AttributeList
import app.push.subscription.Connection
import app.push.subscription.Leg as ConnectionSection
import app.push.subscription.ContentBundle
import app.push.subscription.ContentItem
import app.push.subscription.Labelled as ContentReference
import app.push.subscription.ContentType
import app.push.subscription.Part as DirectionInfo
import app.push.subscription.TalnolorDateTime
import app.push.subscription.TransportSection as IndividualSection
import app.push.subscription.Journey
import app.push.subscription.ExtendedSection as JourneySection
import app.push.subscription.Stop as NavigationElement
import app.push.subscription.Price
import app.push.subscription.Product
import app.push.subscription.LineProduct
import app.push.subscription.RouteMessage as ProductLabel
import app.push.subscription.PushChannel
import app.push.subscription.PushSubscription
import app.push.subscription.AttributedPart as StationTableEntry
import app.push.subscription.Range as StopRange
import app.push.subscription.PushAboOptions as TariffHolder
import app.data.location.CacheRegistry
import app.data.info.ThirdPartyInfo
import app.client.VersionInfo.VersionState as ErrorDialogData
import app.callback2.ClockListener as ProgressListener
import app.events.request.RequestError
import app.events.request.RequestException
import app.events.request.ResolveStatus as ValidationError
import app.connection.ConnectionRequest
import app.connection.ConnectionRequestStore as ConnectionRequestHistory
import app.stationinput.ConnectionRequest as StationTableRequest
import app.hci.util.HciUtils
import app.net.http.PushUtils as PushHelper
import app.net.http.UrlBuilder as UrlHelper
import app.location.DefaultLocationService
import c.a.position.LocationProvider as LocationService
import app.store.PlatformKitLoader as PlatformKit
import app.pushservice.reminder.Reminder.ReminderType
import app.pushservice.request.ConnectionLoader as SubscriptionLoader
import app.ui.base.BaseFragment as BaseScreen
import app.ui.base.WebFragment as WebScreen
import app.connection.search.Configurable as ConnectionSearchScreen
import app.storage.DefaultStorage
import app.storage.DefaultStorageIndex
import app.storage.Storage
import app.storage.StorageIndex
import app.storage.StorageManager
import app.storage.profile.CloudProfileStore
import app.storage.profile.LocalProfileStore
import app.storage.profile.Profile
import app.storage.profile.ProfileSerializer
import app.storage.profile.ProfileStore
import app.tariff.TariffAdapter
import app.tariff.TariffClickListener
import app.tariff.TariffBuilder.TariffDetails as TariffData
import app.tariff.TariffOverviewFragment
import app.tariff.TariffScreen
import app.tariff.TariffViewModel
import app.tariff.TariffWebViewFragment
import de.talnolor.tariff.TariffEntryView.OnTariffClickListener as TariffEntryListener
import app.ticketing.TicketService
import app.ticketing.TicketingSystem
import app.ticketing.lib.LibraryTicketService
import app.ticket.web.TicketWebFragment as TicketWebScreen
import app.ticketing.web.shop.TicketShopScreen
import app.tracking.TrackingProvider
import app.connection.overview.ConnectionResultsFragment as ConnectionOverviewScreen
import app.connection.overview.ListenerHolder as PlannerScreens
import app.connection.overview.SelectionListener
import app.ui.connection.overview.UnifiedPlannerListener
import app.ui.drawable.DefaultIconDrawable
import app.ui.drawable.SpecialIconDrawable
import app.ui.push.center.RequestCallback
import app.ui.push.center.SubscriptionCallback
import app.ui.push.reminder.ChannelCheckListener
import app.push.reminder.LabeledValue
import app.push.reminder.MonitorFlagCheckListener
import app.ui.spans.DrawableSpan
import app.widget.AlarmWidgetScheduler
import app.widget.JobWidgetScheduler
import app.widget.WidgetScheduler
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.math.RoundingMode
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.Collator
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Hashtable
import java.util.Locale
import java.util.NoSuchElementException
import java.util.Vector
import kotlin.reflect.KClass
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

import de.talnolor.common.R

@JvmField
var storageManager: StorageManager? = null

/**
 * Filled on the first getProfileStore call. The cloud or local choice is made once, so a later
 * change of CLOUD_PROFILES_ENABLED has no effect on the cached store.
 */
@JvmField
var profileStore: ProfileStore? = null

/**
 * Filled on the first getWidgetScheduler call and reused after that. It holds a scheduler built
 * from the application context, never an activity.
 */
@JvmField
var widgetScheduler: WidgetScheduler? = null

/**
 * Always encodes as UTF-8, whatever the platform default charset is. md5Hex, by contrast, hashes
 * the default-charset bytes.
 */
fun String.toUtf8Bytes(): ByteArray = toByteArray(Charset.forName("UTF-8"))

@Synchronized
fun createStorage(name: String): Storage {
    // Throws NullPointerException when initStorage has not been called yet. Each call builds a new
    // DefaultStorage on the shared database under the given name.
    val manager = storageManager ?: throw NullPointerException()
    return DefaultStorage(manager.database, name)
}

/**
 * Builds a comma-joined line: the section duration, then optionally a stop count and optionally a
 * platform. For example "duration, stop count, platform text".
 */
fun describeStopDetails(context: Context, section: ConnectionSection, useDeparturePlatform: Boolean, showStops: Boolean, showPlatform: Boolean, shortText: Boolean): String {
    // A duration of -1 is shown as zero minutes. shortText picks the NORMAL duration wording
    // instead of LONG.
    var result = formatDelay(context, if (section.getDuration() == -1) 0 else section.getDuration(), if (shortText) DurationFormat.NORMAL else DurationFormat.LONG)
    if (showStops && section is JourneySection) {
        val tmpStops: String
        // A stop count is given only when isLast() holds. Every other journey section gets the
        // "intermediate stops not available" text instead.
        if (!section.isLast()) {
            tmpStops = context.resources.getString(R.string.haf_intermediate_stops_not_available)
        } else {
            // The number of stops comes from HciUtils, which drops stops without times when the
            // main config asks for that. The count also picks the plural form.
            val numStops = HciUtils.countFilteredSections(section, MainConfig.instance.isHideStopsWithNoTimes(), false, -1)
            tmpStops = context.resources.getQuantityString(R.plurals.haf_stopcount_total_format, numStops, numStops)
        }
        result = "$result, $tmpStops"
    }
    if (showPlatform) {
        // The departure side reads getPlatformInfo and the arrival side reads getPlatform.
        // getPlatformText returns null for a missing, empty or "---" platform, and then nothing is
        // appended.
        getPlatformText(context, if (useDeparturePlatform) section.getDepartureStop().getPlatformInfo() else section.getArrivalStop().getPlatform(), R.string.haf_platform_format)?.let {
            result = "$result, $it"
        }
    }
    return result
}

/**
 * Splits on every single character listed in delims and keeps the empty pieces. For example "a,,b"
 * with "," gives ["a", "", "b"]. A null or empty input gives one empty string.
 */
fun splitString(target: String?, delims: String): Array<String> {
    if (target == null || target.isEmpty()) {
        return arrayOf("")
    }
    val result: MutableList<String> = ArrayList()
    var lastIndex = 0
    var currentIndex = 0
    while (currentIndex < target.length) {
        if (delims.indexOf(target[currentIndex]) != -1) {
            result.add(target.substring(lastIndex, currentIndex))
            lastIndex = currentIndex + 1
        }
        currentIndex++
    }
    // The text after the last delimiter is added after the loop. So "a," yields ["a", ""], with an
    // empty last element.
    result.add(target.substring(lastIndex, currentIndex))
    return result.toTypedArray()
}

/**
 * Gives the real size only for Collections. Other iterables report the given default, so the
 * caller can size a map before iterating.
 */
fun <T> Iterable<T>.collectionSizeOrDefault(default: Int): Int {
    return if (this is Collection<*>) size else default
}

/**
 * Returns the favorite locations from the location cache in cache order. It relies on the
 * favorites being listed first in the cache.
 */
fun getStoredLocations(): List<Location> {
    val items = CacheRegistry.getLocationCache().getItems()
    val out = Vector<Location>()
    var i = 0
    while (i < items.size) {
        val item = items[i]
        // The scan stops at the first non-favorite item. A favorite that comes after a
        // non-favorite is never returned.
        if (!item.isFavorite()) {
            break
        }
        out.add(item.getData())
        i++
    }
    return out
}

/**
 * Strips any number of leading UTF-8 byte order marks, then decodes the rest strictly as UTF-8.
 */
fun decodeUtf8WithoutBom(bytes: ByteArray): String {
    var data = bytes
    // strips leading UTF-8 byte order marks
    while (data.size > 3 && (data[0].toInt() and 0xff) == 239 && (data[1].toInt() and 0xff) == 187 && (data[2].toInt() and 0xff) == 191) {
        val length = data.size
        if (3 == length) {
            data = ByteArray(0)
        } else {
            val stripped = ByteArray(length - 3)
            System.arraycopy(data, 3, stripped, 0, length - 3)
            data = stripped
        }
    }
    // decodeBytes uses a reporting decoder, so malformed UTF-8 throws a RuntimeException instead
    // of producing replacement characters.
    return decodeBytes(data, 0, data.size, "UTF-8")
}

/**
 * Turns "key=value" lines into an insertion-ordered map. A line without "=" maps its whole text to
 * null, and a repeated key keeps the last value.
 */
fun parseKeyValueMap(lines: List<String>): Map<String, String?> {
    // The capacity is at least 16. For example, 10 lines give expandCapacity(10) = 14, which is
    // then raised to 16.
    val result = LinkedHashMap<String, String?>(lines.collectionSizeOrDefault(10).expandCapacity().coerceAtLeast(16))
    for (line in lines) {
        // Only the text between the first and second "=" is kept. "a=b=c" stores "b" under "a",
        // and anything after a second "=" is dropped.
        val split = line.split('=')
        result[split[0]] = split.getOrNull(1)
    }
    return result
}

/**
 * Compares by the default locale's collation rules at SECONDARY strength, so case differences are
 * ignored but accents still count.
 */
fun compareLocalized(a: String?, b: String?): Int {
    val collator = Collator.getInstance()
    collator.strength = Collator.SECONDARY
    // A null value compares as the string "---", so it sorts next to real "---" entries.
    return collator.compare(a ?: "---", b ?: "---")
}

/**
 * Returns the label and flag pairs offered as monitor options for a subscription type. Type 1 is
 * journey, 2 is connection, 3 is interval, and any other type gets an empty list.
 */
fun getPushOptions(context: Context, type: Int): List<LabeledValue> {
    val texts: Array<String>
    val flags: Array<String>
    when (type) {
        1 -> {
            texts = context.resources.getStringArray(R.array.haf_push_monitorflags_text_journey_array)
            flags = context.resources.getStringArray(R.array.haf_push_monitorflags_flags_journey_array)
        }
        2 -> {
            texts = context.resources.getStringArray(R.array.haf_push_monitorflags_text_connection_array)
            flags = context.resources.getStringArray(R.array.haf_push_monitorflags_flags_connection_array)
        }
        3 -> {
            texts = context.resources.getStringArray(R.array.haf_push_monitorflags_text_interval_array)
            flags = context.resources.getStringArray(R.array.haf_push_monitorflags_flags_interval_array)
        }
        else -> {
            texts = arrayOf()
            flags = arrayOf()
        }
    }
    // Texts and flags are parallel resource arrays, paired by index. The flags array must be at
    // least as long as the texts array, or an index exception follows.
    val result = ArrayList<LabeledValue>(texts.size)
    for (i in texts.indices) {
        result.add(LabeledValue(texts[i], flags[i]))
    }
    return result
}

/**
 * Reads the string resources haf_used_lib_0, haf_used_lib_1 and so on until the first missing
 * name. It returns a map from library name to version.
 */
fun getUsedLibraries(context: Context): Map<String, String> {
    val libraries = HashMap<String, String>()
    var index = 0
    while (true) {
        // The index is incremented as the name is built. A gap in the numbering ends the scan, so
        // entries after a missing number are never read.
        val lib = getStringResource(context, "haf_used_lib_" + index++, -1) ?: return libraries
        // The text is split at the last colon. So "group:lib:1.2" maps "group:lib" to "1.2". Text
        // without any colon fails the require check below.
        val pivot = lib.lastIndexOf(':')
        require(pivot >= 0) { "library name does not match the format library-name:version" }
        libraries[lib.substring(0, pivot)] = lib.substring(pivot + 1)
    }
}

/**
 * Identical references, including two nulls, compare as equal. A single null sorts before any
 * value. Otherwise a's compareTo decides.
 */
fun <T : Comparable<*>> nullSafeCompare(a: T?, b: T?): Int {
    if (a === b) {
        return 0
    }
    if (a == null) {
        return -1
    }
    if (b == null) {
        return 1
    }
    @Suppress("UNCHECKED_CAST")
    return (a as Comparable<Any>).compareTo(b)
}

/**
 * The input is in centimetres and is shown as whole metres in the locale's number format. For
 * example 12345 becomes 123.45, printed as "123" with NumberFormat's default half-even rounding.
 */
fun formatAltitude(context: Context, altitudeCentimeters: Int): String {
    val format = NumberFormat.getInstance()
    format.maximumFractionDigits = 0
    return context.resources.getString(R.string.haf_altitude_meter, format.format(altitudeCentimeters / 100.0))
}

/**
 * Reads the first seven boxes in order into a seven-slot array. A vector holding fewer than seven
 * boxes throws.
 */
fun getCheckedWeekdays(dayBoxes: Vector<CheckBox>): BooleanArray {
    val selection = BooleanArray(7)
    for (i in 0..6) {
        selection[i] = dayBoxes[i].isChecked
    }
    return selection
}

/**
 * Parses RFC 822 style dates such as "Tue, 05 Mar 2019 10:00:00 GMT" with English day and month
 * names (Locale.ROOT). Null, empty or unparseable input returns null.
 */
fun parseRfc822Date(dateStr: String?): TalnolorDateTime? {
    return if (dateStr == null || dateStr.isEmpty()) null else try {
        val df = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ROOT)
        // The zone names Z, UT and GMT are rewritten to "+0000" so the numeric Z pattern letter
        // can parse them. Numeric offsets pass through unchanged.
        df.parse(dateStr.replace("Z", "+0000").replace("UT", "+0000").replace("GMT", "+0000"))?.let {
            TalnolorDateTime(it).apply {
                setField(14, 0)
            }
        }
    } catch (ignored: Exception) {
        null
    }
}

/**
 * Formats a distance in metres, in imperial or metric units chosen by USE_MILE_DISTANCE, which
 * defaults to imperial. A negative distance yields an empty string.
 */
fun formatDistance(context: Context, distanceMeters: Int): String {
    val sb = StringBuilder()
    if (distanceMeters < 0) {
        return ""
    } else {
        val res = context.resources
        if (MainConfig.instance.getBoolean("USE_MILE_DISTANCE", true)) {
            // Converts with 3.281 feet per metre. For example 100 m becomes 328 feet after
            // truncation toward zero.
            val feet = (distanceMeters * 3.281).toInt()
            if (feet < 500) {
                sb.append(res.getString(R.string.haf_distance_feet, feet))
            } else {
                // The factor turns feet into miles. For example 1000 m gives 3281 feet, about
                // 0.6214 miles, printed as "0.62".
                val miles = feet * 0.000189393
                val nf = NumberFormat.getInstance()
                // Miles below 10 get two decimals, below 100 get one, and larger values get none.
                // Half-up rounding is used throughout.
                val precision = if (miles < 10) 2 else if (miles < 100) 1 else 0
                nf.minimumFractionDigits = precision
                nf.maximumFractionDigits = precision
                nf.roundingMode = RoundingMode.HALF_UP
                sb.append(res.getString(R.string.haf_distance_mile, nf.format(miles)))
            }
        } else {
            // Below 1000 m the distance is shown in whole metres. From 1000 to 9999 m it is shown
            // in kilometres with one decimal, for example 1500 gives "1.5". From 10000 m on there
            // are no decimals, for example 12000 gives "12".
            if (distanceMeters < 1000) {
                sb.append(res.getString(R.string.haf_distance_meter, distanceMeters))
            } else {
                val kilometers = distanceMeters / 1000.0
                val nf = NumberFormat.getInstance()
                nf.minimumFractionDigits = if (distanceMeters < 10000) 1 else 0
                nf.maximumFractionDigits = if (distanceMeters < 10000) 1 else 0
                sb.append(res.getString(R.string.haf_distance_kilometer, nf.format(kilometers)))
            }
        }
    }
    return sb.toString()
}

/**
 * Builds the scheduler once from the application context. Above Android 6.0 (API 23) it uses the
 * job scheduler variant, and up to API 23 the AlarmManager one. There is no locking, so two
 * threads calling at once on first use can each build one.
 */
fun getWidgetScheduler(context: Context): WidgetScheduler {
    if (widgetScheduler == null) {
        val appContext = context.applicationContext
        widgetScheduler = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            JobWidgetScheduler(appContext)
        } else {
            AlarmWidgetScheduler(appContext)
        }
    }
    return widgetScheduler!!
}

/**
 * Maps any failure to a RequestError. The default message is this throwable's localized message,
 * or an empty string when that is null.
 */
@JvmOverloads
fun Throwable.toRequestError(defaultMessage: String = localizedMessage ?: "", defaultErrorCode: RequestError.ErrorCode = RequestError.ErrorCode.CGI_FAIL): RequestError {
    return when (this) {
        is TalnolorException -> {
            // Server exceptions become SERVER_CONNECTION_ERROR with their numeric code as detail.
            // getErrorMessageId later turns that code into a string resource name.
            RequestError(RequestError.ErrorCode.SERVER_CONNECTION_ERROR, code.toString())
        }
        is RequestException -> {
            // A RequestException already carries its error, which is returned as is.
            this.error
        }
        else -> {
            RequestError(defaultErrorCode, defaultMessage)
        }
    }
}

/**
 * Copies each tracking parameter's name and value, in list order, into the key-value array that
 * the tracking calls take.
 */
fun List<TrackingParam>.toWebbugParams(): Array<Webbug.KeyValue> {
    return Array(size) { index ->
        val param = this[index]
        Webbug.KeyValue(param.name, param.value)
    }
}

/**
 * Walk and transfer sections are drawn dotted while PERL_WALK_DOTTED is on, which is the default.
 * Every other transport type is drawn solid.
 */
fun getLineStyle(section: IndividualSection): LineStyle {
    val type = section.getGisType()
    return if ((type == IVGisType.WALK || type == IVGisType.TRANSFER) && AppConfig.instance.getBoolean("PERL_WALK_DOTTED", true)) {
        LineStyle.DOTTED
    } else {
        LineStyle.SOLID
    }
}

/**
 * Returns true as soon as any stop is marked cancelled or departure-cancelled, and false for a
 * journey with no stops.
 */
fun Journey.hasFootwalk(): Boolean {
    for (i in 0 until getNumberOfStops()) {
        if (getStop(i).isCancelled() || getStop(i).isDepartureCancelled()) {
            return true
        }
    }
    return false
}

/**
 * Copies until read returns -1 and returns the number of bytes written. The caller keeps ownership
 * of both streams, and this function closes neither.
 */
@Throws(IOException::class)
@JvmOverloads
fun InputStream.copyStream(output: OutputStream, bufferSize: Int = 8192): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    while (bytes >= 0) {
        output.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}

/**
 * Maps a primitive class such as int to its boxed Java class, here Integer. Non-primitive classes
 * are returned unchanged.
 */
@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
fun <T : Any> KClass<T>.toJavaObjectType(): Class<T> {
    val type = this.java
    if (!type.isPrimitive) {
        return type
    }
    // Java reports primitive classes by their lowercase keyword name. Void has no boxed Kotlin
    // counterpart, so it is loaded by its class name.
    return when (type.name) {
        "double" -> Double::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "void" -> Class.forName("java.lang.Void")
        "boolean" -> Boolean::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "short" -> Short::class.javaObjectType
        else -> type
    } as Class<T>
}

/**
 * Creates the storage manager only the first time. Later calls keep the existing manager even when
 * given another context.
 */
@Synchronized
fun initStorage(context: Context) {
    if (storageManager == null) {
        storageManager = StorageManager(context)
    }
}

/**
 * Joins the elements with sep between them. A null or empty array gives "". StringBuilder writes a
 * null element or a null sep as the text "null".
 */
fun joinStrings(list: Array<String?>?, sep: String?): String {
    val sb: StringBuilder = StringBuilder()
    if (list == null || list.size < 1) return sb.toString()
    sb.append(list[0])
    for (i in 1 until list.size) {
        sb.append(sep)
        sb.append(list[i])
    }
    return sb.toString()
}

/**
 * Plain copy with no progress listener: size -1 turns progress steps off in the overload below.
 */
@Throws(ReadException::class, WriteException::class)
fun copyWithProgress(input: InputStream, output: OutputStream): Long {
    return copyWithProgress(input, output, null, -1)
}

/**
 * Departures use the part's summary and arrivals use its headline. A null or empty direction gives
 * a null label.
 */
fun getDirectionText(context: Context, info: DirectionInfo, isDeparture: Boolean): CharSequence? {
    val direction = if (isDeparture) info.getSummary() else info.getHeadline()
    return buildDirectionLabel(context, direction, isDeparture)
}

/**
 * Sets up the ticketing connector with the client name, API key and station-finder flag from the
 * configuration. It then registers the shared product receiver and tries to enable tracking.
 */
fun initEosConnector(context: Context, eosConnector: TicketEosConnector) {
    // When the connector lets the user pick a backend, no backend key is passed, so the user's
    // choice is not overridden by the configured EOS_BACKENDKEY.
    eosConnector.initialize(context, if (eosConnector.hasFeatureBackendSelectableByUser(context)) {
        null
    } else {
        AppConfig.instance.preferences.getString("EOS_BACKENDKEY", null)
    }, AppConfig.instance.preferences.getString("EOS_CLIENTNAME", null), AppConfig.instance.preferences.getString("EOS_APIKEY", null), AppConfig.instance.getBoolean("TICKETING_STATIONFINDER_ENABLED", false))
    eosConnector.addExternalProductReceiver(TicketProductReceiver.instance)
    // Tracking is optional. A connector library that cannot initialise tracking throws, and the
    // failure is only logged, in debug builds.
    try {
        eosConnector.initTracking(context, TrackingProvider("ticket-shop"), AppConfig.instance.preferences.getString("EOS_BACKENDKEY", null))
    } catch (e: Exception) {
        if (SystemUtils.isDebugBuild()) {
            Log.i("TalnolorApp", "Tracking not supported with this eos library.")
        }
    }
}

/**
 * Nothing is tracked when no event name is given.
 */
fun trackEventType(event: String?, value: String) {
    if (event != null) {
        Webbug.trackEvent(event, Webbug.KeyValue("type", value))
    }
}

/**
 * Copies in 8192-byte chunks. Read failures are wrapped as ReadException and write failures as
 * WriteException, so callers can tell the two sides apart.
 */
@Throws(ReadException::class, WriteException::class)
fun copyWithProgress(input: InputStream, output: OutputStream, listener: ProgressListener?, size: Int): Long {
    // Progress moves in steps of one fiftieth of the size. For example, size 100000 gives steps of
    // 2000. Without a positive size, ticks are turned off.
    val progressStep = if (size > 0) size / 50 else -1
    var nextStep = progressStep
    var totalBytes = 0L
    val buffer = ByteArray(8192)
    while (true) {
        val bytes = try {
            input.read(buffer)
        } catch (e: IOException) {
            throw ReadException(e)
        }
        if (bytes == -1) {
            break
        }
        try {
            output.write(buffer, 0, bytes)
        } catch (e: IOException) {
            throw WriteException(e)
        }

        totalBytes += bytes.toLong()
        // At most one tick is sent per chunk, and it reports the step mark rather than the true
        // byte count. With 8192-byte reads and 2000-byte steps, the first chunk reports 2000 and
        // the next step becomes 4000.
        if (listener != null && nextStep != -1 && totalBytes > nextStep) {
            listener.onTick(nextStep.toLong())
            nextStep += progressStep
        }
    }
    // A final tick with the full size is always sent when progress is on, whatever step was
    // reached last.
    if (listener != null && nextStep != -1) {
        listener.onTick(size.toLong())
    }
    return totalBytes
}

/**
 * Uses the journey summary as the direction. When the summary is null, blank or "---", it falls
 * back to the last stop's name. When that name is missing or "---" too, the result is null.
 */
fun getDirectionName(journey: JourneySection): String? {
    var direction = journey.getSummary()
    if (direction == null || direction.trim { it <= ' ' }.isEmpty() || direction.trim { it <= ' ' } == "---") {
        direction = null
        val lastStop = HciUtils.getLastStopName(journey)
        if (lastStop != null && lastStop.trim { it <= ' ' } != "---") {
            direction = lastStop
        }
    }
    return direction
}

/**
 * True when the subscription's filters contain the flag of any option offered for its type. A type
 * without options always gives false.
 */
fun isAnyOptionChecked(context: Context, subscription: PushSubscription): Boolean {
    for (option in getPushOptions(context, subscription.getType())) {
        if (subscription.containsFilter(option.value)) {
            return true
        }
    }
    return false
}

/**
 * Tracks the add, edit or delete event for the subscription type, tagged as a news alarm.
 */
fun trackNewsAlarm(type: Int) {
    Webbug.trackEvent(subscriptionEvent(type), Webbug.KeyValue("type", "newsalarm"))
}

/**
 * Builds the connection overview screen. It also returns the listener that should receive
 * connection selections: the screen itself, or a unified planner listener wrapped around it.
 */
fun createPlanner(parent: BaseScreen, subscription: PushSubscription?): PlannerScreens {
    val screen = ConnectionOverviewScreen(parent, subscription, false)
    // In unified planner mode the list header and overview header are hidden, and selections go to
    // a UnifiedPlannerListener instead of the screen.
    if (AppConfig.instance.getBoolean("USE_UNIFIED_PLANNER", false)) {
        screen.hideListHeader = true
        val header = screen.overviewHeader
        if (header != null) {
            header.visibility = View.GONE
        }
        val listener = UnifiedPlannerListener(parent, screen)
        return PlannerScreens(listener, screen)
    }
    @Suppress("UNCHECKED_CAST")
    return PlannerScreens(screen as SelectionListener<ConnectionRequest>, screen)
}

/**
 * Looks up the label resource named haf_tariff_filter_label_ followed by the lowercased category,
 * falling back to the raw category text. The label is then parsed as HTML.
 */
fun getFilterLabel(context: Context, filter: TariffFilter): CharSequence {
    val name: String = String.format("haf_tariff_filter_label_%s", filter.category).lowercase(Locale.ROOT)
    val label = getStringByName(context, name, filter.category)
    // The flagged fromHtml overload exists from Android 7.0 (API 24). Older versions use the
    // single-argument form.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(label, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(label)
    }
}

/**
 * Decides whether a connection section appears in the overview. Non-individual sections are always
 * shown.
 */
fun isVisibleSection(connection: Connection, index: Int): Boolean {
    if (connection.getSection(index) is IndividualSection) {
        val section = connection.getSection(index) as IndividualSection
        // Round-trip individual sections are hidden unless SHOW_HIDDEN_FOOTWALKS is on.
        if (section.isRoundTrip() && !AppConfig.instance.getBoolean("SHOW_HIDDEN_FOOTWALKS", false)) {
            return false
        }
        // Only inner sections are filtered further. The first and last sections stay visible
        // whatever their duration.
        if (index > 0 && index < connection.getSectionCount() - 1) {
            var signet: String? = ""
            if (section.getIcon() != null) {
                signet = section.getIcon().getIconPath()
            }
            // An inner section with a non-empty icon path is always shown when
            // OVERVIEW_BULLET_STYLE_SIGNETS_FOR_IV is on.
            if (AppConfig.instance.getBoolean("OVERVIEW_BULLET_STYLE_SIGNETS_FOR_IV", false) && signet != null && "" != signet) {
                return true
            }
            val minVisibleWalkDuration = AppConfig.instance.preferences.getInt("OVERVIEW_WALK_MIN_DURATION_TO_SHOW", 0)
            val minVisibleTransferDuration = AppConfig.instance.preferences.getInt("OVERVIEW_TRANSFER_MIN_DURATION_TO_SHOW", 0)
            // Walks and transfers shorter than their configured minimum are hidden. For example,
            // with OVERVIEW_WALK_MIN_DURATION_TO_SHOW at 5, a 3-minute inner walk is dropped. Both
            // minimums default to 0.
            return !((section.getGisType() == IVGisType.TRANSFER && section.getDuration() < minVisibleTransferDuration) || (section.getGisType() == IVGisType.WALK && section.getDuration() < minVisibleWalkDuration))
        }
    }
    return true
}

/**
 * Maps alarm types 1, 2 and 3 to their tracking names. Any other type sends nothing.
 */
fun trackAlarmType(aboType: Int, alarmType: Int) {
    val event = subscriptionEvent(aboType)
    val type: String = when (alarmType) {
        1 -> "journeyalarm"
        2 -> "tripalarm"
        3 -> "commuteralarm"
        else -> ""
    }
    if (type == "") {
        return
    }
    Webbug.trackEvent(event, Webbug.KeyValue("type", type))
}

/**
 * Hands the subscription's request to the callback. With push reconstruction on, the connection is
 * either loaded first or used directly. Without it, a fresh request is built from the stored
 * request alone.
 */
fun saveSubscription(context: Context, subscription: PushSubscription, callback: RequestCallback) {
    if (MainConfig.instance.isPushReconstructionEnabled()) {
        if (subscription.needsLoading()) {
            SubscriptionLoader(context, subscription).load(SubscriptionCallback(callback, subscription))
        } else {
            startRequest(subscription, subscription.getConnection(), callback)
        }
    } else {
        startNewRequest(subscription, callback)
    }
}

/**
 * Builds the open-source license text from the bundled XML: entries sorted by library name, each
 * as "name version" followed by its license name linked to the license URL.
 */
fun buildLicenseText(context: Context): CharSequence {
    val parser = context.resources.getXml(R.xml.open_source_licenses)
    val licenses: MutableList<LicenseEntry> = ArrayList()
    try {
        // Skips past the document start so that require() sees the root element.
        while (parser.eventType == XmlPullParser.START_DOCUMENT) {
            parser.next()
        }
        // The root element must be "licenses". Parse errors are only logged, and the entries read
        // before the error are still shown.
        parser.require(XmlPullParser.START_TAG, null, "licenses")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType == XmlPullParser.START_TAG && "license" == parser.name) {
                licenses.addAll(parseLicenses(parser))
            }
        }
    } catch (e: XmlPullParserException) {
        Log.e("OssLicenseHelper", e.toString())
    } catch (e: IOException) {
        Log.e("OssLicenseHelper", e.toString())
    }

    Collections.sort(licenses) { l1, l2 -> compareByName(l1, l2) }
    val licenseText = SpannableStringBuilder()
    val libs = getUsedLibraries(context)
    for (entry in licenses) {
        var version = entry.version
        // For a library marked check_dependency, the version comes from getUsedLibraries. A
        // library missing from that map is left out of the text.
        if (entry.checkDependency) {
            version = libs[entry.name] ?: continue
        }
        val line = licenseText.append(entry.name)
                .append(" ")
                .append(version ?: "")
                .append("\n")
        val license = entry.license
        // The license name becomes a URLSpan to its URL. It opens only where the text view has a
        // link movement method, as showClickableDialog sets.
        val link = SpannableString(license.name)
        link.setSpan(URLSpan(license.url), 0, link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        line.append(link).append("\n\n")
    }

    return licenseText
}

/**
 * Maps a short category code such as "cr" to its uppercase source name. It then compares that name
 * with the first value of the configuration string array stored under requestSource. Unknown codes
 * map to "", which matches only an empty configured value.
 */
fun matchesRequestSource(requestSource: String, category: String): Boolean {
    return when (category) {
        "cr" -> "CONNECTION"
        "loc" -> "LOCATION"
        "drag_and_drop" -> "DRAG_AND_DROP"
        "map" -> "MAP"
        "cro" -> "STORED_CONNECTION"
        "st" -> "STATION"
        "nearby" -> "NEARBY"
        else -> ""
    } == AppConfig.instance.getStringArray(requestSource, "")[0]
}

/**
 * Only connection reminders are tracked. Every other reminder type returns without sending
 * anything.
 */
fun trackReminder(aboType: Int, reminderType: ReminderType) {
    if (ReminderType.CONNECTION_REMINDER != reminderType) {
        return
    }
    Webbug.trackEvent(subscriptionEvent(aboType), Webbug.KeyValue("type", "hoponoffalarm"))
}

/**
 * Builds a location that carries only the "current position" name and a fixed type. No coordinates
 * are set here.
 */
fun currentLocation(context: Context): Location {
    val loc = Location()
    loc.setName(context.getString(R.string.haf_current_position))
    loc.setType(98)
    return loc
}

/**
 * Prefers the location service from the platform kit and falls back to the default one. Both are
 * given the application context.
 */
fun getLocationService(context: Context): LocationService {
    val appContext = context.applicationContext
    return PlatformKit.platformKit.getLocationService(appContext) ?: DefaultLocationService.getInstance(appContext)
}

/**
 * Writes a short weekday summary to the button. An exact Monday-to-Friday selection gives that
 * phrase, all seven days give "every day", any other set lists the short day names, and no days
 * gives "never".
 */
fun bindWeekdaySummary(context: Context, subscription: PushSubscription, complexButton: ComplexButton) {
    val dayFlags = subscription.getWeekdays()
    val dayNames = context.resources.getStringArray(de.talnolor.android.R.array.haf_push_weekdays_text_short_array)
    // The masks assume day index 0 is Monday. matchWeekdayMask returns the text only when all
    // seven flags match exactly.
    val weekdayFlags = booleanArrayOf(true, true, true, true, true, false, false)
    val allWeekdayFlags = booleanArrayOf(true, true, true, true, true, true, true)
    var weekdayString = ""
    weekdayString += matchWeekdayMask(weekdayFlags, dayFlags, context.resources.getString(de.talnolor.android.R.string.haf_push_repeat_short_monday_to_friday))
    if (weekdayString.isEmpty()) {
        weekdayString += matchWeekdayMask(allWeekdayFlags, dayFlags, context.resources.getString(de.talnolor.android.R.string.haf_push_repeat_short_every_day))
    }
    // Falls back to a comma list. For example, flags set at indices 0 and 2 give the first and
    // third short names joined by ", ".
    if (weekdayString.isEmpty()) {
        for (dayCounter in dayFlags.indices) {
            if (dayFlags[dayCounter]) {
                weekdayString += (if (weekdayString.isEmpty()) "" else ", ") + dayNames[dayCounter]
            }
        }
    }
    complexButton.setSummaryText(if (weekdayString.isEmpty()) weekdayString + context.getString(R.string.haf_push_repeat_never) else weekdayString)
}

fun buildDirectionLabel(context: Context, direction: String?, isDeparture: Boolean): CharSequence? {
    return if (!TextUtils.isEmpty(direction)) {
        val labelBuilder = SpannableStringBuilder()
        // The arrow text is appended with a DrawableSpan over it, so the direction icon replaces
        // the arrow characters when drawn. The plain arrow stays in the text itself.
        labelBuilder.append(context.getString(if (isDeparture) R.string.haf_arrow_right else R.string.haf_arrow_left),
                DrawableSpan(context, if (isDeparture) R.drawable.haf_ic_direction_to else R.drawable.haf_ic_direction_from), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A non-breaking space keeps the icon and the direction name on the same line.
        labelBuilder.append("\u00a0")
        labelBuilder.append(direction)
        labelBuilder
    } else {
        null
    }
}

/**
 * Picks the platform-type word by enum ordinal. Ordinals 1 to 8 have their own strings, 9 and 10
 * give an empty name, and ordinal 0 or anything above 10 gives the generic one.
 */
fun Platform.getPlatformTypeName(context: Context): String {
    val id = when (platformType.ordinal) {
        1 -> R.string.haf_platform_pl
        2 -> R.string.haf_platform_st
        3 -> R.string.haf_platform_ga
        4 -> R.string.haf_platform_pi
        5 -> R.string.haf_platform_sl
        6 -> R.string.haf_platform_fl
        7 -> R.string.haf_platform_ci
        8 -> R.string.haf_platform_co
        9, 10 -> 0
        else -> R.string.haf_platform_u
    }
    return if (id != 0) context.getString(id) else ""
}

/**
 * True for the tariff and URL content types that handleUrlAction can open.
 */
val ContentType.isUrlType: Boolean
    get() {
        return this == ContentType.TARIFF_WITH_EOS_MOBILE_SHOP || this == ContentType.TARIFF_WITH_WEB || this == ContentType.TARIFF_WITH_BYTEMARK ||
                this == ContentType.URL_EXT || this == ContentType.URL_APP || this == ContentType.URL_INT || this == ContentType.URL_UNIVERSAL ||
                this == ContentType.URL_INT_EMBEDDED || this == ContentType.APP_CTX
    }

/**
 * The name "C" gets the special icon. Any other name is looked up as a drawable resource, and null
 * or unknown names get the default icon.
 */
fun getIconDrawable(context: Context, iconName: String?): Drawable? {
    if (iconName != null) {
        if (iconName == "C") {
            return SpecialIconDrawable(context)
        }
        val id = context.resources.getIdentifier(iconName, "drawable", context.packageName)
        if (id > 0) {
            return ContextCompat.getDrawable(context, id)
        }
    }

    return DefaultIconDrawable(context)
}

/**
 * Returns the MD5 digest as 32 uppercase hex digits, two per byte, high nibble first. The input is
 * encoded with the platform default charset.
 */
@Throws(NoSuchAlgorithmException::class)
fun String.md5Hex(): String? {
    val hashbase = "0123456789ABCDEF"
    val messageDigest = MessageDigest.getInstance("MD5")
    messageDigest.update(this.toByteArray(Charset.defaultCharset()))
    val bytes = messageDigest.digest()
    if (bytes == null) {
        return null
    } else {
        val hexString = StringBuilder(2 * bytes.size)
        for (byteCurr in bytes) {
            hexString.append(hashbase[(byteCurr.toInt() and 0xF0) shr 4])
            hexString.append(hashbase[byteCurr.toInt() and 0xF])
        }

        return hexString.toString()
    }
}

/**
 * Reports whether data use should be held back. unmeteredOnly always answers true from Android 8.0
 * (API 26) on. includeBackground answers true from API 24 on when Data Saver blocks this app's
 * background data.
 */
fun isDataRestricted(context: Context, includeBackground: Boolean, unmeteredOnly: Boolean): Boolean {
    if (unmeteredOnly && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return true
    if (includeBackground) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectivityManager != null && connectivityManager.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                return true
            }
        }
    }
    return false
}

fun createRequest(page: BaseScreen, subscription: PushSubscription, isTripSearch: Boolean): ConnectionOverviewScreen {
    return ConnectionOverviewScreen(page, subscription, isTripSearch)
}

/**
 * Throws NullPointerException when initStorage has not run. Runs under the same file-level lock as
 * the other storage functions.
 */
@Synchronized
fun getProfileByName(name: String): Storage {
    return storageManager!!.getStorage(name)
}

/**
 * Treats null as false.
 */
fun Boolean?.isTrue(): Boolean {
    return this != null && this
}

/**
 * Draws an anti-aliased filled circle that covers a square bitmap whose side is the indicator
 * diameter dimension. backgroundColor is a color resource ID, resolved through ContextCompat.
 */
fun createCircleBitmap(context: Context, backgroundColor: Int): Bitmap {
    val diameter = context.resources.getDimensionPixelSize(de.talnolor.android.R.dimen.haf_indicator_diameter)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, backgroundColor)
    }

    val bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val radius = (diameter / 2).toFloat()
    canvas.drawCircle(radius, radius, radius, paint)
    return bitmap
}

/**
 * Counts the sections that isVisibleSection would show, so the result matches what the overview
 * draws.
 */
fun Connection.countVisibleSections(): Int {
    var count = 0
    for (i in 0 until getSectionCount()) {
        if (isVisibleSection(this, i)) {
            count++
        }
    }
    return count
}

/**
 * Each full 2400 of the stop time counts as one extra day after the route's start day. For
 * example, 2530 adds one day. The sum must equal the given date's day, or today's when the date is
 * null.
 */
fun StationTableEntry.isWithinTime(date: TalnolorDateTime?, newDepartureTime: Boolean): Boolean {
    val depDate = getRoute().daysSince1980()
    // When newDepartureTime is false, the arrival time decides the day. Otherwise the departure
    // time does.
    val depTimeDays = if (!newDepartureTime) getStop().getArrivalTime() / 2400 else getStop().getDepartureTime() / 2400
    return depTimeDays + depDate == (date ?: TalnolorDateTime()).daysSince1980()
}

/**
 * Builds an app-scheme link that asks for a reconstruction with the URL-encoded context. It
 * returns null only when UTF-8 encoding is reported as unsupported.
 */
fun buildReconUri(context: Context, recon: String): Uri? {
    val base = context.getString(R.string.haf_inter_app_scheme) + "://" + "query?method=recon&ctx="
    val uri: String
    try {
        uri = base + URLEncoder.encode(recon, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        return null
    }
    return Uri.parse(uri)
}

/**
 * Category, a space, then the display name. A null category leaves a leading space.
 */
fun ProductLabel.formatNameAndType(): String {
    return String.format("%s %s", getCategory() ?: "", getDisplayName())
}

/**
 * A null rectangle accepts every point, including null. Otherwise the point must be non-null and
 * lie within the rectangle, edges included.
 */
fun isPointInRect(point: GeoPoint?, rect: GeoRect?): Boolean {
    return rect == null || point != null && rect.getMinLatitudeE6() <= point.latitudeE6 && rect.getMaxLatitudeE6() >= point.latitudeE6 && rect.getMinLongitudeE6() <= point.longitudeE6 && rect.getMaxLongitudeE6() >= point.longitudeE6
}

fun buildWidgetIntent(context: Context, widgetId: Int): Intent {
    val intent = Intent(context, NearbyDeparturesWidgetReceiver::class.java)
    intent.action = "widget.nearbydepartures.refresh"
    intent.putExtra("widget.nearbystations.id", widgetId)
    // The intent's own URI is used as its data, so each widget ID gives a different intent under
    // Intent.filterEquals. That keeps one PendingIntent per widget, because extras are ignored
    // when matching.
    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)))
    return intent
}

/**
 * For example, a SERVER_CONNECTION_ERROR with detail 503 gives
 * "haf_error_code_SERVER_CONNECTION_ERROR_503". Every other code gives "haf_error_code_" and the
 * code name.
 */
fun RequestError.getErrorMessageId(): String {
    val detail = if (errorCode == RequestError.ErrorCode.SERVER_CONNECTION_ERROR) "_$detail" else ""
    return "haf_error_code_" + errorCode.name + detail
}

/**
 * Maps the TICKETING_SYSTEM setting: 1 and 4 mean LIB, 2 means EOS, and every other value means
 * NO.
 */
fun isTicketingSystem(system: TicketingSystem): Boolean {
    val ticketingSystem = when (AppConfig.instance.preferences.getInt("TICKETING_SYSTEM", 0)) {
        1, 4 -> TicketingSystem.LIB
        2 -> TicketingSystem.EOS
        else -> TicketingSystem.NO
    }
    return ticketingSystem == system
}

/**
 * Decodes a Base64 string without line wrapping and reads one Java-serialized object from it. I/O
 * and class-loading failures are rethrown as RuntimeException.
 */
@Suppress("UNCHECKED_CAST")
fun <T> deserialize(string: String): T {
    val bytes = Base64.decode(string, Base64.NO_WRAP)
    try {
        val ois = ObjectInputStream(ByteArrayInputStream(bytes))
        val obj: Any? = ois.readObject()
        ois.close()
        return obj as T
    } catch (e: IOException) {
        throw RuntimeException(e)
    } catch (e: ClassNotFoundException) {
        throw RuntimeException(e)
    } catch (e: ClassCastException) {
        throw RuntimeException(e)
    }
}

/**
 * Prefers the long name, then the short name, then "".
 */
fun ProductLabel.getDisplayName(): String {
    return (if (getLongName() != null) getLongName() else getShortName()) ?: ""
}

/**
 * True whenever TICKETING_WEB_SHOP_URL is configured with a non-empty value.
 */
val isWebShopAvailable: Boolean
    get() {
        return AppConfig.instance.preferences.getString("TICKETING_WEB_SHOP_URL", "").isNotEmpty()
    }

/**
 * Deletes one character of the first double space on each pass until none is left, then trims. For
 * example "a   b " becomes "a b".
 */
fun String.collapseSpaces(): String {
    val builder = StringBuilder(this)
    while (true) {
        val index = builder.toString().indexOf("  ")
        if (index == -1) {
            return builder.toString().trim { it <= ' ' }
        }
        builder.deleteCharAt(index)
    }
}

/**
 * Prefers the short name, then the long name, then "".
 */
fun ProductLabel.getAlternateName(): String {
    return (if (getShortName() != null) getShortName() else getLongName()) ?: ""
}

/**
 * Joins elements like the standard library call. With limit >= 0, only that many elements are
 * written, followed by the truncated marker.
 */
fun <T> Sequence<T>.joinToString(separator: CharSequence = ", ", prefix: CharSequence = "", postfix: CharSequence = "", limit: Int = -1, truncated: CharSequence = "...", transform: ((T) -> CharSequence)? = null): String {
    val buffer = StringBuilder()
    buffer.append(prefix)
    var count = 0
    for (element in this) {
        if (++count > 1) {
            buffer.append(separator)
        }
        // Once the count passes the limit, the separator has already been appended. So "a", "b",
        // "c" with limit 2 give "a, b, ...".
        if (limit >= 0 && count > limit) {
            break
        }
        buffer.appendElement(element, transform)
    }
    if (limit >= 0 && count > limit) {
        buffer.append(truncated)
    }
    buffer.append(postfix)
    return buffer.toString()
}

fun CharSequence.boldText(): CharSequence {
    return SpannableString(this).apply {
        setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * Lists the labels of the offered options whose flags the subscription contains, comma-separated
 * and in option order.
 */
fun getCheckedOptionNames(context: Context, subscription: PushSubscription): String {
    val names = StringBuilder()
    for (option in getPushOptions(context, subscription.getType())) {
        if (subscription.containsFilter(option.value)) {
            if (names.isNotEmpty()) {
                names.append(", ")
            }
            names.append(option.label)
        }
    }
    return names.toString()
}

/**
 * Compares names by plain String.compareTo, so uppercase names sort before lowercase ones.
 */
fun compareByName(l1: LicenseEntry, l2: LicenseEntry): Int {
    return l1.name.compareTo(l2.name)
}

/**
 * With ignoreCase, characters match if their uppercase or their lowercase forms are equal.
 * Checking both covers characters whose case mapping is not symmetric.
 */
fun Char.charsEqual(other: Char, ignoreCase: Boolean): Boolean {
    return if (this == other) {
        true
    } else if (!ignoreCase) {
        false
    } else {
        Character.toUpperCase(this) == Character.toUpperCase(other) || Character.toLowerCase(this) == Character.toLowerCase(other)
    }
}

/**
 * Returns the route points between the navigation element's stop number and its index, both ends
 * included. It returns null when the section has no stops or no route points.
 */
fun IndividualSection.getNavigationSectionPoints(sectionIndex: Int): Array<GeoPoint>? {
    if (getStops() != null && (getRoute()?.getPoints()?.size ?: 0) != 0) {
        val element = getStops()[sectionIndex] as NavigationElement
        val lastIndex = getRoute().getPoints().size - 1
        var start = 0
        // A stop number of -1 starts at the first point. Both ends are clamped to the last route
        // point, and an index of -1 makes the range a single point.
        if (element.getStopNumber() != -1) {
            start = element.getStopNumber()
            if (start > lastIndex) {
                start = lastIndex
            }
        }
        var end = start
        if (element.getIndex() != -1) {
            end = element.getIndex()
            if (end > lastIndex) {
                end = lastIndex
            }
        }
        // subList excludes its end, so end + 1 keeps the end point. For example, 2 to 4 returns
        // three points.
        return getRoute().getPoints().subList(start, end + 1).toTypedArray()
    }
    return null
}

/**
 * The dialog is always shown from the main thread, so callers on worker threads may use this.
 */
fun showErrorDialog(context: Context, error: ErrorDialogData, listener: DialogInterface.OnClickListener?) {
    SystemUtils.runOnMainThread(ErrorDialogRunnable(context, error, listener))
}

/**
 * Uses the widget IDs carried by the intent. Without them, it asks AppWidgetManager for every
 * nearby-departures widget.
 */
fun getWidgetIds(context: Context, intent: Intent?): IntArray {
    var widgetIds: IntArray? = intent?.getIntArrayExtra("widget.nearbystations.id")
    if (widgetIds == null) {
        widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, NearbyDeparturesWidgetReceiver::class.java))
    }
    return widgetIds!!
}

/**
 * Writes "key=value" lines joined by newlines, the form that parseKeyValueMap reads back.
 */
fun flattenMap(map: Map<String, String>): String {
    return map.entries.joinToString(separator = "\n") { "${it.key}=${it.value}" }
}

/**
 * Returns the index of the first entry whose time is not before now. Cancelled entries and entries
 * with problem state CANCEL are skipped, and -1 means none qualifies.
 */
fun findNextDepartureIndex(entries: List<StationTableEntry>, isDeparture: Boolean): Int {
    val today = TalnolorDateTime()
    today.setField(13, 0)
    today.setField(14, 0)
    val time = today.getMillis()
    for (i in entries.indices) {
        val entry = entries[i]
        val depDate = entry.getRoute().daysSince1980()
        var curTime: Int
        // Departures prefer the realtime departure time and fall back to the planned one when it
        // is -1. Arrivals read getArrivalTime and fall back to getArrivalDelay when it is -1.
        if (isDeparture) {
            curTime = entry.getStop().getRealtimeDepartureTime()
            if (curTime == -1) {
                curTime = entry.getStop().getDepartureTime()
            }
        } else {
            curTime = entry.getStop().getArrivalTime()
            if (curTime == -1) {
                curTime = entry.getStop().getArrivalDelay()
            }
        }
        val canceled = if (isDeparture) entry.getStop().isDepartureCancelled() else entry.getStop().isCancelled()
        // The entry time is built from its route's day plus the chosen time, so times past
        // midnight move to the next day.
        if (TalnolorDateTime(depDate, curTime).getMillis() >= time && !canceled && entry.getProblemState() != ProblemState.CANCEL) {
            return i
        }
    }
    return -1
}

fun <T> lazyValue(initializer: () -> T): Lazy<T> = lazy(initializer)

/**
 * Collections.singletonList is immutable, so callers cannot add to or remove from the result.
 */
fun <T> getOrCreateSingletonList(item: T): List<T> {
    return Collections.singletonList(item)
}

/**
 * Shows absolute degrees with at most five decimals, each followed by a hemisphere suffix chosen
 * by the sign of the E6 value. For example, a negative latitude gets the south suffix.
 */
fun formatCoordinates(context: Context, coordinates: GeoPoint): String {
    val nf = NumberFormat.getInstance()
    nf.maximumFractionDigits = 5
    val res = context.resources
    val latitudePostfix = res.getString(if (coordinates.latitudeE6 < 0) R.string.haf_geo_degree_south else R.string.haf_geo_degree_north)
    val longitudePostfix = res.getString(if (coordinates.longitudeE6 < 0) R.string.haf_geo_degree_west else R.string.haf_geo_degree_east)
    return nf.format(Math.abs(coordinates.latitude)) + latitudePostfix + " " + nf.format(Math.abs(coordinates.longitude)) + longitudePostfix
}

fun formatDate(context: Context, date: TalnolorDateTime): String {
    return formatDateWithRelative(context, date, false, DateFormatType.NORMAL)
}

fun formatShortDuration(context: Context, minutes: Int): String {
    return formatDuration(context, minutes, DurationFormat.SHORT)
}

/**
 * Formats the date with the pattern resource picked by dateFormatLength. Unless absoluteOnly is
 * set, it adds "today", "yesterday" or "tomorrow" through the relative format string.
 */
@SuppressLint("StringFormatMatches")
fun formatDateWithRelative(context: Context, date: TalnolorDateTime, absoluteOnly: Boolean, dateFormatLength: DateFormatType): String {
    val locale: Locale = context.resources.configuration.locale
    val formatId = when (dateFormatLength) {
        DateFormatType.DESCRIPTION -> R.string.haf_descr_date_format
        DateFormatType.SHORT -> R.string.haf_date_format_short
        DateFormatType.SHORT_NODAY -> R.string.haf_date_format_short_noday
        DateFormatType.VERY_SHORT -> R.string.haf_date_format_xshort
        DateFormatType.LONG -> R.string.haf_date_format_long
        else -> R.string.haf_date_format
    }
    val dateFormatted: String = SimpleDateFormat(context.getString(formatId), locale).format(Date(date.getMillis()))
    if (absoluteOnly) {
        return dateFormatted
    }
    // Today's midnight, taken as the current day at time 0, anchors three 24-hour windows:
    // [midnight, +1 day) is today, the day before is yesterday, and [+1, +2 days) is tomorrow.
    val today: Long = TalnolorDateTime.ofHourMinute(TalnolorDateTime().daysSince1980(), 0).getMillis()
    val dayMillis = 86400000L
    val relFormatted = if (today <= date.getMillis() && date.getMillis() < today + dayMillis) {
        context.getString(R.string.haf_date_today)
    } else if (today - dayMillis <= date.getMillis() && date.getMillis() < today) {
        context.getString(R.string.haf_date_yesterday)
    } else if (today + dayMillis <= date.getMillis() && date.getMillis() < today + dayMillis * 2) {
        context.getString(R.string.haf_date_tomorrow)
    } else {
        ""
    }
    // Dates outside those three windows get the plain formatted date with no relative word.
    return if (relFormatted.isNotEmpty()) {
        context.getString(R.string.haf_date_format_relative, relFormatted, dateFormatted)
    } else dateFormatted
}

fun <T, R> Sequence<T>.mapSequence(transform: (T) -> R): Sequence<R> {
    return this.map(transform)
}

/**
 * Returns the millis of the entry's time on its route day. Departures use the planned departure
 * time, overridden by the realtime one when useRealtime is set and that time is not -1.
 */
fun getDepartureMillis(entry: StationTableEntry, isDeparture: Boolean, useRealtime: Boolean): Long {
    var time: Int
    if (isDeparture) {
        time = entry.getStop().getDepartureTime()
        if (useRealtime) {
            val realtime = entry.getStop().getRealtimeDepartureTime()
            if (realtime != -1) {
                time = realtime
            }
        }
    } else {
        // Arrivals start from getArrivalDelay and, with useRealtime, switch to getArrivalTime when
        // that is not -1.
        time = entry.getStop().getArrivalDelay()
        if (useRealtime) {
            val realtime = entry.getStop().getArrivalTime()
            if (realtime != -1) {
                time = realtime
            }
        }
    }
    return TalnolorDateTime.ofHourMinute(entry.getRoute().daysSince1980(), time).getMillis()
}

/**
 * Splits minutes into hours and minutes. For example, 125 gives 2 and 5, and SHORT formats that as
 * "2:05" with US digits.
 */
fun formatDuration(context: Context, durationMinutes: Int, format: DurationFormat): String {
    val resources = context.resources
    val hours = durationMinutes / 60
    val minutes = durationMinutes % 60
    if (format == DurationFormat.SHORT) {
        return resources.getString(R.string.haf_duration_short, String.format(Locale.US, "%d:%02d", hours, minutes))
    }
    var result = ""
    // Hours appear only when there is at least one hour. LONG uses plural resources, and the other
    // formats use the plain strings.
    if (hours > 0) {
        if (format != DurationFormat.LONG) {
            result += resources.getString(R.string.haf_duration_hours, hours)
        } else {
            result += resources.getQuantityString(R.plurals.haf_plural_hours, hours, hours)
        }
    }
    // Minutes are left out for whole hours, so 60 gives only the hours text. Zero minutes are
    // still shown when there are no hours, so 0 gives a minutes text of 0.
    if (minutes > 0 || hours == 0) {
        if (hours > 0) {
            result += " "
        }
        if (format != DurationFormat.LONG) {
            result += resources.getString(R.string.haf_duration_minutes, minutes)
        } else {
            result += resources.getQuantityString(R.plurals.haf_plural_minutes, minutes, minutes)
        }
    }
    return result
}

/**
 * Formats the local time with the 24-hour or 12-hour pattern, as the main config says. In 12-hour
 * mode the AM or PM string is appended.
 */
fun formatTime(context: Context, timeDate: TalnolorDateTime): String {
    val locale = context.resources.configuration.locale
    val formatId = if (MainConfig.instance.isTwentyFourHourTime()) R.string.haf_time_format_24 else R.string.haf_time_format_12
    var timeFormatted = SimpleDateFormat(context.getString(formatId), locale).format(Date(timeDate.getLocalMillis()))
    if (!MainConfig.instance.isTwentyFourHourTime()) {
        // The hour comes from the hhmm value. For example, 1435 gives 14, which picks PM, and
        // anything below 12 picks AM.
        val hours = timeDate.getHourMinute() / 100 % 100
        timeFormatted += context.resources.getString(if (hours < 12) R.string.haf_time_am else R.string.haf_time_pm)
    }
    return timeFormatted
}

/**
 * Enables the button only while at least one checkbox in the vector is checked. Every element must
 * be a CheckBox, or the cast throws.
 */
fun updateButtonState(checkBoxes: Vector<*>, confirmButton: Button?) {
    var oneChecked = false
    for (checkBox in checkBoxes) {
        if ((checkBox as CheckBox).isChecked) {
            oneChecked = true
            break
        }
    }
    confirmButton?.isEnabled = oneChecked
}

fun formatDelayShort(context: Context, delayMinutes: Int): String {
    return formatDelay(context, delayMinutes, DurationFormat.SHORT)
}

/**
 * Without a date the plain offline hint is shown. Otherwise the date, and the time when it is not
 * exactly midnight on a whole minute, go into the hint. The result is parsed as HTML.
 */
fun buildOfflineHint(context: Context, date: TalnolorDateTime?): Spanned {
    if (date == null) {
        return Html.fromHtml(context.getString(R.string.haf_offline_hint))
    }
    var datetimeString = formatDate(context, date)
    if (date.getHourMinute() != 0 || date.getMillis() % 60000L != 0L) {
        datetimeString = datetimeString + ", " + formatTime(context, date)
    }
    return Html.fromHtml(context.getString(R.string.haf_offline_hint_with_time, datetimeString))
}

@SuppressLint("StringFormatInvalid")
fun buildLiabilityNote(context: Context): Spanned {
    var text = ""
    val resources = context.resources

    if (resources.getString(R.string.haf_note_without_liability).isNotEmpty()) {
        text += resources.getString(R.string.haf_note_content_format, resources.getString(R.string.haf_note_without_liability))
    }
    if (resources.getString(R.string.haf_note_no_guarantee).isNotEmpty()) {
        text += resources.getString(R.string.haf_note_content_format, resources.getString(R.string.haf_note_no_guarantee))
    }
    if (resources.getString(R.string.haf_note_copyright).isNotEmpty()) {
        text += resources.getString(R.string.haf_note_content_format, resources.getString(R.string.haf_note_copyright, SystemUtils.getBuildYear()))
    }

    // The heading is added only when at least one note was written. With all notes empty the
    // result is an empty Spanned.
    if (text.isNotEmpty()) {
        text = resources.getString(R.string.haf_note_head_format, resources.getString(R.string.haf_note_head)) + text
    }

    return Html.fromHtml(text)
}

/**
 * Always returns a value between 0 and b - 1 for positive b, unlike %. For example, -7 and 3 give
 * 2 where -7 % 3 gives -1.
 */
fun modulo(a: Int, b: Int): Int {
    val remainder = a % b
    return if (remainder < 0) remainder + b else remainder
}

/**
 * Only in no-channel push mode, and only when the subscription has attributes, lists the channel
 * names matching those IDs inside the active-channel text. Otherwise it returns "".
 */
fun getChannelNames(context: Context, subscription: PushSubscription): String {
    if (MainConfig.instance.isPushNoChannels() && subscription.getAttributes() != null && subscription.getAttributes().size > 0) {
        val channels = PushHelper.getChannelsByIds(context, subscription.getAttributes())
        var list = ""
        for (i in channels.indices) {
            list += if (i == 0) "" else ", "
            list += channels[i].getName()
        }
        return context.resources.getString(R.string.haf_push_active_channel, list)
    }
    return ""
}

/**
 * Converts the value to minutes through HciUtils.toMinutes before formatting it as a duration.
 */
fun formatDelay(context: Context, delayMinutes: Int, format: DurationFormat): String {
    return formatDuration(context, HciUtils.toMinutes(delayMinutes), format)
}

/**
 * Same lookup as getFilterLabel, but per option: haf_tariff_filter_option_label_ followed by the
 * category and option, lowercased, falling back to the raw option text.
 */
fun getFilterOptionLabels(context: Context, filter: TariffFilter): Array<CharSequence> {
    val options = arrayOfNulls<CharSequence>(filter.options.size)
    for (i in options.indices) {
        val option = filter.options[i]
        val optionKey: String = String.format("haf_tariff_filter_option_label_%s_%s", filter.category, option).lowercase(Locale.ROOT)
        val label = getStringByName(context, optionKey, option)
        options[i] = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(label, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(label)
        }
    }

    return options.requireNoNulls()
}

/**
 * When REQUEST_NOW_SETS_NOW_MODE is on (the default), the time is kept. Otherwise the time is
 * reset to now always, or only when it lies in the past, depending on two further switches.
 */
fun applySearchTimeMode(normalTime: TalnolorDateTime): TalnolorDateTime {
    if (AppConfig.instance.getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
        return normalTime
    }
    if (AppConfig.instance.getBoolean("ACTION_RESET_SEARCHTIME", false)) {
        return TalnolorDateTime()
    } else if (AppConfig.instance.getBoolean("ACTION_RESET_SEARCHTIME_IF_PAST", false)) {
        val now = TalnolorDateTime()
        // Minutes are compared, so a time in the current minute counts as not yet past.
        if (now.getMinutes() > normalTime.getMinutes()) {
            return now
        }
    }

    return normalTime
}

/**
 * Adds one checkbox per push channel to the layout and the vector, checked when the subscription
 * has that channel's ID. A null layout still fills the vector.
 */
fun bindPushChannelCheckboxes(context: Context, listLayout: LinearLayout?, subscription: PushSubscription, checkBoxes: Vector<CheckBox>, submitBtn: Button?) {
    val inflater = LayoutInflater.from(context)
    val allChannels = PushHelper.getChannels(context)
    val subscribedChannels = subscription.getAttributes()

    for (i in allChannels.indices) {
        val channel = allChannels[i]
        val checkboxEl = inflater.inflate(de.talnolor.android.R.layout.haf_view_push_checkbox_item, listLayout, false) as CheckBox

        checkboxEl.text = channel.getName()
        checkboxEl.isChecked = subscribedChannels.contains(channel.getId())

        // Only type 1 subscriptions can change channels, and only for channels with no event types
        // or with DETAILS_JOURNEY among them. Every other box is shown disabled.
        val enabled: Boolean = if (subscription.getType() == 1) {
            val types = channel.getEventTypes()
            types.size == 0 || types.any { it == PushChannel.SubscriptionType.DETAILS_JOURNEY }
        } else {
            false
        }
        checkboxEl.isEnabled = enabled

        listLayout?.addView(checkboxEl)
        checkBoxes.addElement(checkboxEl)
        // When a channel is required, each box gets a listener over the whole vector, so the
        // submit button can follow the checked state.
        if (AppConfig.instance.isPushChannelRequired()) {
            checkboxEl.setOnCheckedChangeListener(ChannelCheckListener(checkBoxes, submitBtn))
        }
    }
}

/**
 * Uses the error's description. Without one, it uses the string resource named by
 * getErrorMessageId, or the unknown-error text when that name has no resource. A detail is
 * appended in parentheses.
 */
fun getErrorText(context: Context, error: RequestError): CharSequence {
    val message = SpannableStringBuilder()
    val text = error.description
    if (text != null) {
        message.append(text)
    }
    if (error.errorCode != null && message.isEmpty()) {
        val resources = context.resources
        var id: Int
        try {
            id = resources.getIdentifier(error.getErrorMessageId(), "string", context.packageName)
            if (id == 0) {
                id = R.string.haf_error_unknown
            }
        } catch (e: Exception) {
            id = R.string.haf_error_unknown
        }
        message.append(resources.getText(id))
    }
    if (error.detail != null) {
        message.append(" (").append(error.detail).append(")")
    }
    return message
}

fun CharSequence.getOrNullAt(index: Int): Char? {
    return if (index >= 0 && index <= lastIndex) get(index) else null
}

/**
 * Opens a content item according to its content type ordinal, tracking the action under
 * requestSource. Returns true when a screen or app was opened and false when nothing took the
 * item.
 */
fun handleUrlAction(context: Context, item: ContentItem, navigation: Navigator, host: AppHost, requestSource: String?): Boolean {
    when (item.contentType.ordinal) {
        // External and inter-app URLs are first offered to the app's own inter-app handling. Only
        // when that refuses them are they passed to the system viewer.
        1, 2 -> {
            trackEventType(requestSource, if (item.contentType == ContentType.URL_EXT) "url-external" else "url-interapp")
            val url = item.url
            if (url != null && !SystemUtils.handleInterAppUrl(context, url, false)) {
                return SystemUtils.viewUri(context, url, 0)
            }
        }
        // Internal URLs are resolved and opened in a web screen pushed on top of the current
        // screen.
        3 -> {
            trackEventType(requestSource, "url-internal")
            val url = item.url
            if (url != null) {
                val page = navigation.getCurrentScreen()
                val resolvedUrl = UrlHelper.resolveUrl(context, url)
                navigation.navigateTo(WebScreen(page, resolvedUrl, null, false), navigation.getCurrentScreen(), 7)
                return true
            }
        }
        // Embedded URLs need both an attachment and a non-empty URL. Tariff links inside the page
        // go through a TariffClickListener, which requires the host to be the app class.
        4 -> {
            trackEventType(requestSource, "url-int-embedded")
            if (item.attachment != null) {
                val url = item.url
                if (url != null && url.isNotEmpty()) {
                    val page = navigation.getCurrentScreen()
                    val clickListener = TariffClickListener(host as TalnolorApp)
                    navigation.navigateTo(TariffWebViewFragment(page, item.url, item.attachment, clickListener), navigation.getCurrentScreen(), 7)
                    return true
                }
            }
        }
        5 -> {
            trackEventType(requestSource, "url-universal")
            val url = item.url
            if (url != null && SystemUtils.viewUri(context, url, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                return true
            }
        }
        // App-context items carry a screen name in the URL. The tariff overview needs either stop
        // and route info, a location, or product info, tried in that order.
        7 -> {
            trackEventType(requestSource, "appcontext")
            if (item.url!! == "TariffOverviewScreen") {
                if (item.stopInfo != null && item.routeInfo != null) {
                    val page = navigation.getCurrentScreen()
                    navigation.navigateTo(TariffScreen(host, page, item.stopInfo, item.routeInfo), navigation.getCurrentScreen(), 7)
                    return true
                }
                if (item.location != null) {
                    val page = navigation.getCurrentScreen()
                    navigation.navigateTo(TariffScreen(host, page, item.location), navigation.getCurrentScreen(), 7)
                    return true
                }
                if (item.productInfo != null) {
                    val page = navigation.getCurrentScreen()
                    navigation.navigateTo(TariffScreen(host, page, item.productInfo, null), navigation.getCurrentScreen(), 7)
                    return true
                }
                return false
            }
            // The info-box group screen gets a fresh view model. Its tariff is either loaded in
            // the background or shown straight from the item.
            if (item.url == "TariffInfoBoxGroupScreen" && item.stopInfo != null && item.routeInfo != null) {
                val viewModel = TariffViewModel()
                val connection = item.stopInfo
                val request = item.routeInfo
                // A background update starts only when the connection has no tariff yet and the
                // refresh mode is TARIFF_SCREEN. The result is written to the view model, which
                // the fragment observes.
                if (connection != null && connection.getTariff() == null && AppConfig.instance.getTariffRefreshMode() == MainConfig.TariffRefreshMode.TARIFF_SCREEN) {
                    viewModel.loadingLiveData.setValue(true)
                    viewModel.tariffLiveData.setValue(Pair(connection, request))
                    viewModel.updateTask?.cancel(true)
                    val listener = TariffUpdateTask.OnUpdateListener { result -> viewModel.setResult(connection, request, result) }
                    val task = TariffUpdateTask(null, context, listener)
                    viewModel.updateTask = task
                    task.execute(connection)
                } else {
                    viewModel.updateTask = null
                    viewModel.loadingLiveData.setValue(false)
                    viewModel.tariffLiveData.setValue(Pair(connection, request))
                }
                val fragment = TariffOverviewFragment()
                val page = navigation.getCurrentScreen()
                fragment.viewModel = viewModel
                fragment.tariffRepository = page
                navigation.navigateTo(fragment, navigation.getCurrentScreen(), 7)
                return true
            }
        }
        // Library tariffs open the product in the EOS connector, which needs product data and a
        // connector that createTicketingConnector can build.
        9 -> {
            trackEventType(requestSource, "library-tariff")
            val product = item.attachment
            if (product != null) {
                val tariffData: TariffProductData? = product.productData
                if (isTicketingSystem(TicketingSystem.EOS) && tariffData != null) {
                    val tariffService: TicketEosConnector? = createTicketingConnector(TicketEosConnector::class.java)
                    if (tariffService != null) {
                        tariffService.showProduct(host.getActivity(), tariffData)
                        return true
                    }
                }
            }
        }
        // Web tariffs need the attachment's reconstruction URL and a configured web shop URL,
        // without which the !! throws. The item's own URL is passed as the shop context.
        11 -> {
            trackEventType(requestSource, "webview-tariff")
            val product = item.attachment
            if (product != null) {
                val reconstructionKey = product.url
                if (reconstructionKey != null) {
                    val shopContext = item.url
                    val webshopUrl = AppConfig.instance.preferences.getString("TICKETING_WEB_SHOP_URL", null)!!
                    val page = navigation.getCurrentScreen()
                    navigation.navigateTo(TicketWebScreen(webshopUrl, shopContext, reconstructionKey, page, true), null, 7)
                    return true
                }
            }
        }
        // Library tickets are opened by the ticket service with the item URL. This needs
        // TICKETING_SYSTEM set to 4, because only that setting builds the service.
        12 -> {
            trackEventType(requestSource, "library-tariff")
            val tariffService: TicketService? = createTicketingConnector(TicketService::class.java)
            if (tariffService != null) {
                tariffService.openTicket(host, item.url)
                return true
            }
        }
    }

    return false
}

/**
 * Adds one checkbox per monitor option for the subscription type, checked when the filter is
 * present. The vector order matches getPushOptions, which saveMonitorFlags relies on.
 */
fun bindMonitorFlagCheckboxes(context: Context, listLayout: LinearLayout?, subscription: PushSubscription, checkBoxes: Vector<CheckBox>, submitBtn: Button?) {
    val inflater = LayoutInflater.from(context)
    for (option in getPushOptions(context, subscription.getType())) {
        val checkBox = inflater.inflate(de.talnolor.android.R.layout.haf_view_push_checkbox_item, listLayout, false) as CheckBox
        checkBox.text = option.label
        checkBox.isChecked = subscription.containsFilter(option.value)
        listLayout?.addView(checkBox)
        checkBoxes.addElement(checkBox)
        if (AppConfig.instance.requiresMonitorFlag()) {
            checkBox.setOnCheckedChangeListener(MonitorFlagCheckListener(checkBoxes, submitBtn))
        }
    }
}

/**
 * Server exceptions use the string resource for their code, then their message, then the
 * unknown-error text. Request exceptions reuse getErrorText. Anything else shows the message, or
 * the class name when there is no message.
 */
fun getExceptionText(context: Context, exception: Exception): CharSequence {
    val resources = context.resources
    val message = exception.message
    if (exception is TalnolorException) {
        var id = 0
        try {
            id = resources.getIdentifier("haf_error_code_SERVER_CONNECTION_ERROR_" + exception.code, "string", context.packageName)
        } catch (ignored: Exception) {
        }
        if (id != 0) {
            return resources.getText(id).toString()
        }
        val errorText = exception.message
        if (errorText != null && errorText.length > 0) {
            return resources.getString(R.string.haf_error_generic, errorText)
        }
        return resources.getString(R.string.haf_error_unknown)
    }
    if (exception is RequestException) {
        return getErrorText(context, exception.error)
    }
    return resources.getString(R.string.haf_error_generic, message ?: exception.javaClass.name)
}

/**
 * Departures read getPlatformInfo and arrivals getPlatform. A missing platform gives "", otherwise
 * the type name and platform text are filled into the departure or arrival format.
 */
fun getPlatformDescription(context: Context, stop: app.push.subscription.Stopover, isDeparture: Boolean): String {
    val platform = (if (isDeparture) stop.getPlatformInfo() else stop.getPlatform()) ?: return ""
    val platformText = platform.getText()
    return context.getString(if (isDeparture) R.string.haf_descr_stop_departure_platform_block else R.string.haf_descr_stop_arrival_platform_block,
            platform.getPlatformTypeName(context), platformText)
}

/**
 * Reads one license element. Each library element inside it becomes an entry that points at the
 * same License object.
 */
@Throws(IOException::class, XmlPullParserException::class)
fun parseLicenses(parser: XmlPullParser): List<LicenseEntry> {
    // Because the License object is shared, name and url elements that come after a library still
    // show up in that library's entry.
    val license = License()
    val entries = ArrayList<LicenseEntry>()
    parser.require(XmlPullParser.START_TAG, null, "license")
    while (parser.next() != XmlPullParser.END_TAG) {
        if (parser.eventType != XmlPullParser.START_TAG) {
            continue
        }
        when (parser.name) {
            "name" -> license.name = readText(parser)
            "url" -> license.url = readText(parser)
            "library" -> {
                val entry = LicenseEntry()
                parser.require(XmlPullParser.START_TAG, null, "library")
                // Only the attribute value "1" turns on the dependency check. A missing attribute
                // means false.
                entry.checkDependency = "1" == parser.getAttributeValue(null, "check_dependency")
                entry.license = license
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.eventType != XmlPullParser.START_TAG) {
                        continue
                    }
                    when (parser.name) {
                        "name" -> entry.name = readText(parser)
                        "description" -> readText(parser)
                        "version" -> entry.version = readText(parser)
                    }
                }
                entries.add(entry)
            }
        }
    }
    return entries
}

/**
 * Adds one checkbox per weekday. Type 3 subscriptions use plain day names, and the other types add
 * the connection count for each day.
 */
fun bindWeekdayCheckboxes(context: Context, listLayout: LinearLayout, subscription: PushSubscription, checkBoxes: Vector<CheckBox>) {
    val dayNames = context.resources.getStringArray(R.array.haf_push_weekdays_text_array)
    val dayFlags = subscription.getWeekdays()
    val inflater = LayoutInflater.from(context)
    if (subscription.getType() == 3) {
        for (i in dayFlags.indices) {
            val checkBox = inflater.inflate(de.talnolor.android.R.layout.haf_view_push_checkbox_item, listLayout, false) as CheckBox
            checkBox.text = dayNames[i]
            checkBox.isChecked = dayFlags[i]
            checkBoxes.addElement(checkBox)
            listLayout.addView(checkBox)
        }
    } else {
        val connectionCounts = subscription.getWeekdayCounts()
        for (i in dayFlags.indices) {
            var label = dayNames[i]
            if (!AppConfig.instance.getBoolean("PUSH_NO_WEEKDAY_BRACKETS", false)) {
                label = label + " (" + connectionCounts[i] + ")"
            }
            val checkBox = inflater.inflate(de.talnolor.android.R.layout.haf_view_push_checkbox_item, listLayout, false) as CheckBox
            checkBox.text = label
            checkBox.isChecked = dayFlags[i]
            // Days without connections cannot be picked, so their boxes are disabled.
            checkBox.isEnabled = connectionCounts[i] > 0
            checkBoxes.addElement(checkBox)
            listLayout.addView(checkBox)
        }
    }
}

/**
 * Maps a validation result ordinal to its message. An unknown location needs a location to name,
 * or the result is null, and ordinal 10 always gives null.
 */
fun getValidationMessage(context: Context, error: ValidationError, location: Location?): String? {
    val resources = context.resources
    when (error.ordinal) {
        0 -> return resources.getString(R.string.haf_error_validator_cancelled)
        1 -> if (location != null) {
            return resources.getString(R.string.haf_error_validator_named_location_unknown, location.name)
        }
        2 -> return resources.getString(R.string.haf_error_validator_incomplete)
        3 -> return resources.getString(R.string.haf_error_validator_incomplete_start)
        4 -> return resources.getString(R.string.haf_error_validator_incomplete_target)
        5 -> return resources.getString(R.string.haf_error_validator_incomplete_start_target)
        6 -> return resources.getString(R.string.haf_error_validator_incomplete_station)
        7 -> return resources.getString(R.string.haf_error_validator_mode_incompatible)
        8 -> return resources.getString(R.string.haf_equivalent_input)
        9 -> return resources.getString(R.string.haf_equivalent_station_table_input)
        10 -> {
        }
        else -> return resources.getString(R.string.haf_error_unknown)
    }
    return null
}

/**
 * Returns the north-west and south-east corners of the box around the departure stop, the route
 * points and the arrival stop. Each side is widened by its fraction of the box's span.
 */
@JvmOverloads
fun ConnectionSection.getPointsForZoomInMap(left: Float = 0.0f, top: Float = 0.0f, right: Float = 0.0f, bottom: Float = 0.0f): Array<GeoPoint> {
    val points = ArrayList<GeoPoint>()
    points.add(getDepartureStop().getLocation().getPoint())
    if (getRoute() != null) {
        points.addAll(getRoute().getPoints())
    }
    points.add(getArrivalStop().getLocation().getPoint())
    val maxLatitude = points.maxByOrNull { it.latitudeE6 }!!.latitudeE6
    val minLatitude = points.minByOrNull { it.latitudeE6 }!!.latitudeE6
    val maxLongitude = points.maxByOrNull { it.longitudeE6 }!!.longitudeE6
    val minLongitude = points.minByOrNull { it.longitudeE6 }!!.longitudeE6
    val latitudeSpan = (maxLatitude - minLatitude).toFloat()
    val longitudeSpan = (maxLongitude - minLongitude).toFloat()
    // For example, with latitudes 50000000 to 50200000 (span 200000) and top 0.1, the north edge
    // moves to 50220000. Left and right scale the longitude span in the same way.
    return arrayOf(GeoPoint((top * latitudeSpan + maxLatitude).toInt(), (minLongitude - left * longitudeSpan).toInt()),
            GeoPoint((minLatitude - bottom * latitudeSpan).toInt(), (right * longitudeSpan + maxLongitude).toInt()))
}

/**
 * Expects the parser on a start tag. Returns the element's text and leaves the parser on the end
 * tag. An empty element returns "" and is already on its end tag.
 */
@Throws(IOException::class, XmlPullParserException::class)
fun readText(parser: XmlPullParser): String {
    var text = ""
    // nextTag() moves past the text to the closing tag. Without it, the caller's END_TAG loop
    // would end too early or skip elements.
    if (parser.next() == XmlPullParser.TEXT) {
        text = parser.text
        parser.nextTag()
    }
    return text
}

/**
 * Appends the element through transform when one is given. Otherwise CharSequences and null go in
 * directly, Chars as a single character, and anything else through toString().
 */
@Throws(IOException::class)
fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        element == null || element is CharSequence -> append(element as CharSequence?)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}

/**
 * Like getPlatformText but with the short type words. Ordinals 9 and 10 pass an empty type name
 * into the format, and a missing, empty or "---" platform gives "".
 */
fun getShortPlatformText(context: Context, platform: Platform?, formatId: Int): String {
    var typeName: String? = ""
    if (platform == null) {
        return ""
    }
    val platformText = platform.getText()
    if (!TextUtils.isEmpty(platformText) && "---" != platformText) {
        val id = when (platform.platformType.ordinal) {
            1 -> R.string.haf_platform_short_pl
            2 -> R.string.haf_platform_short_st
            3 -> R.string.haf_platform_short_ga
            4 -> R.string.haf_platform_short_pi
            5 -> R.string.haf_platform_short_sl
            6 -> R.string.haf_platform_short_fl
            7 -> R.string.haf_platform_short_ci
            8 -> R.string.haf_platform_short_co
            9, 10 -> 0
            else -> R.string.haf_platform_short_u
        }
        if (id != 0) {
            typeName = context.getString(id)
        }
        return if (typeName != null) context.getString(formatId, typeName, platformText) else platformText
    }
    return ""
}

/**
 * Reads the bits with the lowest bit first. For example, "011" is reversed to "110", which is 6.
 * Null reads as "", which fails to parse and gives 0, like any other non-binary text.
 */
fun parseReversedBinary(value: String?): Int {
    return try {
        Integer.parseInt(StringBuilder(value ?: "").reverse().toString(), 2)
    } catch (e: NumberFormatException) {
        0
    }
}

/**
 * Schedules the next exact refresh alarm for each widget in whole minutes. State is kept in
 * per-widget preferences: start time, next time and a sleeping flag. A widget moves to sleep mode
 * once the configured interval after its start has passed.
 */
fun scheduleWidgetRefresh(context: Context, widgetIds: IntArray?) {
    if (widgetIds != null) {
        val interval = MainConfig.instance.getLong("WIDGET_NEARBY_DEPARTURES_REFRESH_INTERAL", 5L) * 60000L
        for (widgetId in widgetIds) {
            // The current time truncated to the whole minute, used as the default for both stored
            // times on a widget's first run.
            val now = System.currentTimeMillis() / 60000L * 60000L
            val preferences = context.getSharedPreferences("widget.nearbydepartures.prefs.$widgetId", Context.MODE_PRIVATE)
            val startTime = preferences.getLong("starttime", now)
            val sleepTime = startTime + interval
            val nextTime = preferences.getLong("nexttime", now)
            val sleeping = preferences.getBoolean("issleeping", false)
            // A widget that is already sleeping, with its interval over, has its alarm cancelled
            // and its preferences cleared.
            if (now > sleepTime && sleeping) {
                cancelWidgetRefresh(context, intArrayOf(widgetId))
            } else if (nextTime <= now) {
                // The refresh goes on the minute boundary after the stored next time, or after now
                // when that boundary has passed. For example, with start 10:00 and a 5-minute
                // interval, a call at 10:03 schedules 10:04.
                var refreshTime = (nextTime + 60000L) / 60000L * 60000L
                if (refreshTime <= now) {
                    refreshTime = (now + 60000L) / 60000L * 60000L
                }
                // A refresh past the sleep time is sent in sleep mode. For example, a call at
                // 10:05 schedules 10:06 as SLEEP_MODE, and the call at 10:06 then cancels.
                val mode = if (refreshTime > sleepTime) RefreshMode.SLEEP_MODE else RefreshMode.OFFLINE_REFRESH
                val intent = buildWidgetIntent(context, widgetId)
                intent.putExtra("widget.nearbydepartures.refreshmode", mode.toString())
                // FLAG_CANCEL_CURRENT replaces the earlier PendingIntent for the same widget,
                // because buildWidgetIntent makes the intent unique per widget.
                val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // RTC alarms do not wake the device, so a refresh due while the device is asleep
                // is delivered at the next wake-up.
                alarmManager.cancel(pendingIntent)
                alarmManager.setExact(AlarmManager.RTC, refreshTime, pendingIntent)
                // The start time is written back unchanged. It is kept until cancelWidgetRefresh
                // clears the preferences.
                preferences.edit().putLong("starttime", startTime).putLong("nexttime", refreshTime)
                        .putBoolean("issleeping", mode == RefreshMode.SLEEP_MODE).apply()
            }
        }
    }
}

fun hasPushOptions(context: Context, type: Int): Boolean {
    return getPushOptions(context, type).size > 0
}

/**
 * Returns null when the platform or its text is missing, or when the text is "---". Otherwise it
 * fills the type name and text into the given format.
 */
fun getPlatformText(context: Context, platform: Platform?, formatId: Int): String? {
    if (platform == null) {
        return null
    }
    val platformText = platform.getText()
    if (!TextUtils.isEmpty(platformText) && "---" != platformText) {
        val typeName: String? = platform.getPlatformTypeName(context)
        return if (typeName != null) context.getString(formatId, typeName, platformText) else platformText
    }
    return null
}

/**
 * The inverse of parseReversedBinary. For example, 6 gives "011". Negative values give their full
 * 32-bit two's-complement form reversed.
 */
fun toReversedBinary(value: Int): String {
    return StringBuilder(Integer.toBinaryString(value)).reverse().toString()
}

/**
 * Calls java.lang.String.regionMatches directly, with or without case folding.
 */
@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
fun String.regionMatchesImpl(thisOffset: Int, other: String, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean {
    return if (!ignoreCase) {
        (this as java.lang.String).regionMatches(thisOffset, other, otherOffset, length)
    } else {
        (this as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)
    }
}

/**
 * Two profiles are equal when their serialized forms match. Two nulls are equal, and a null never
 * equals a non-null profile.
 */
fun isSameProfile(first: Profile?, second: Profile?): Boolean {
    val serializer = ProfileSerializer()
    return if (first == null) second == null else second != null && serializer.serialize(listOf(first)) == serializer.serialize(listOf(second))
}

fun createTariffAdapter(app: TalnolorApp, definition: TariffData, expanded: Boolean, listener: TariffEntryListener?, mode: MainConfig.TariffListMode): TariffAdapter {
    return TariffAdapter(app, definition, definition, expanded, null, TariffClickListener(app), mode)
}

/**
 * Products whose class bits all lie inside the mask, including those without an icon.
 */
fun getProductsForMask(location: Location, productMask: Int): List<LineProduct> {
    return getMatchingProducts(location, productMask, false)
}

/**
 * Splits on the old value and joins with the new one. The join resolves to this file's Sequence
 * joinToString, which takes precedence over the standard library function.
 */
fun String.replaceAllOccurrences(oldValue: String, newValue: String, ignoreCase: Boolean = false): String {
    return splitToSequence(oldValue, ignoreCase = ignoreCase).joinToString(separator = newValue)
}

/**
 * Runs the function in the background and ignores its result on the UI side.
 */
fun <T> doAsync(background: () -> T): AsyncTask<Unit, Unit, T> {
    return doAsync(background) { }
}

/**
 * Builds a summary of days or date, time, and either the interval end or the start location,
 * followed by channel names. Without a start time or request, only channel names are returned.
 */
fun getSubscriptionSummary(context: Context, subscription: PushSubscription): String {
    val date: TalnolorDateTime
    // The start time comes from the subscription's own from-time, or from its request's time when
    // that is missing.
    if (subscription.getFromTime() != null) {
        date = subscription.getFromTime()
    } else {
        if (subscription.getRequest() == null) {
            return getChannelNames(context, subscription)
        }
        date = subscription.getRequest().requestTime
    }
    val dayFlags = subscription.getWeekdays()
    val dayNames = context.resources.getStringArray(R.array.haf_push_weekdays_text_short_array)
    val weekdayFlags = booleanArrayOf(true, true, true, true, true, false, false)
    val allWeekdayFlags = booleanArrayOf(true, true, true, true, true, true, true)
    var weekdayString = ""
    weekdayString += matchWeekdays(weekdayFlags, dayFlags, context.resources.getString(R.string.haf_push_repeat_short_monday_to_friday))
    if (weekdayString.isEmpty()) {
        weekdayString += matchWeekdays(allWeekdayFlags, dayFlags, context.resources.getString(R.string.haf_push_repeat_short_every_day))
    }
    if (weekdayString.isEmpty()) {
        for (dayCounter in dayFlags.indices) {
            if (dayFlags[dayCounter]) {
                weekdayString += (if (weekdayString.isEmpty()) "" else ", ") + dayNames[dayCounter]
            }
        }
    }
    // When no weekdays are set, the absolute date is shown instead of day names.
    var summary = (if (weekdayString.isEmpty()) formatDateWithRelative(context, date, true, DateFormatType.NORMAL) else weekdayString) + ", " + formatTime(context, date)
    // Interval subscriptions show a time range: start time plus the interval in minutes gives the
    // end time. Other subscriptions show their start location when one is set.
    if (subscription.getRequest() != null && subscription.getRequest().interval > 0) {
        summary = summary + "-" + formatTime(context, TalnolorDateTime(date.getMinutes() + subscription.getRequest().interval))
    } else if (subscription.getFromLocation() != null) {
        summary = summary + ", " + subscription.getFromLocation().getName()
    }
    return summary + getChannelNames(context, subscription)
}

fun getMatchingProducts(location: Location, productMask: Int, withIconOnly: Boolean): List<LineProduct> {
    val result = ArrayList<LineProduct>()
    for (product in location.products) {
        // A product matches when all of its class bits are inside the mask. For example, class 4
        // matches mask 6 but class 9 does not. withIconOnly also drops products without an icon
        // name.
        if ((product.getProductClass() and productMask) == product.getProductClass() && (!withIconOnly || !TextUtils.isEmpty(product.getIcon().getIconName()))) {
            result.add(product)
        }
    }
    return result
}

/**
 * Adds or removes each option's flag according to the box at the same index. The vector must have
 * been filled by bindMonitorFlagCheckboxes for the same subscription type.
 */
fun saveMonitorFlags(context: Context, subscription: PushSubscription, checkBoxes: Vector<CheckBox>) {
    val options = getPushOptions(context, subscription.getType())
    for (i in options.indices) {
        if (checkBoxes[i].isChecked) {
            subscription.addFilter(options[i].value)
        } else {
            subscription.removeFilter(options[i].value)
        }
    }
}

/**
 * Runs background off the main thread and passes its result to ui through BackgroundTask. The task
 * starts right away and is returned so it can be cancelled.
 */
fun <T> doAsync(background: () -> T, ui: (T) -> Unit): AsyncTask<Unit, Unit, T> {
    return BackgroundTask(ui, background).execute()
}

/**
 * Orientation 1 is Configuration.ORIENTATION_PORTRAIT. Portrait uses the maximum height from the
 * widget options and landscape the minimum, converted from dp to pixels.
 */
fun getWidgetHeight(context: Context, widgetId: Int): Int {
    val manager = AppWidgetManager.getInstance(context)
    val key = if (context.resources.configuration.orientation == 1) "appWidgetMaxHeight" else "appWidgetMinHeight"
    return SystemUtils.dpToPx(context, manager.getAppWidgetOptions(widgetId).getInt(key).toFloat())
}

/**
 * Builds a request from the subscription's stored request and the given connection. The departure
 * is set to the subscription's next time after now before it is handed to the callback.
 */
fun startRequest(subscription: PushSubscription, connection: Connection, callback: RequestCallback) {
    val request = ConnectionRequest.create(subscription.getRequest(), connection)
    request.setDepartureTime(subscription.computeNextTime(TalnolorDateTime()), false)
    callback.onRequest(request)
}

/**
 * Two-way binding: the LiveData drives the checked state while the owner is active, and user
 * changes are written back through the listener.
 */
fun CompoundButton.bindCompoundButton(owner: LifecycleOwner, liveData: MutableLiveData<Boolean>) {
    liveData.observe(owner, CheckedObserver(this))
    setOnCheckedChangeListener(CheckedChangeListener(liveData))
}

/**
 * Portrait uses the minimum width from the widget options and landscape the maximum, converted to
 * pixels.
 */
fun getWidgetWidth(context: Context, widgetId: Int): Int {
    val manager = AppWidgetManager.getInstance(context)
    val key = if (context.resources.configuration.orientation == 1) "appWidgetMinWidth" else "appWidgetMaxWidth"
    return SystemUtils.dpToPx(context, manager.getAppWidgetOptions(widgetId).getInt(key).toFloat())
}

/**
 * Planned duration minus the first section's departure delay plus the last section's arrival
 * delay. For example, 60 planned minutes, 2 minutes late away and 5 late in give 63.
 */
fun getRealtimeDuration(connection: Connection): Int {
    val duration = HciUtils.toMinutes(connection.getDuration()) - getSectionDelay(connection, 0, true)
    return getSectionDelay(connection, connection.getSectionCount() - 1, false) + duration
}

/**
 * Unlike startRequest, the request is built from the stored request alone, without a connection.
 */
fun startNewRequest(subscription: PushSubscription, callback: RequestCallback) {
    val request = ConnectionRequest(subscription.getRequest())
    request.setDepartureTime(subscription.computeNextTime(TalnolorDateTime()), false)
    callback.onRequest(request)
}

fun View.bindDisabled(owner: LifecycleOwner, liveData: LiveData<Boolean>) {
    liveData.observe(owner, DisabledObserver(this))
}

/**
 * Adds the no-wheelchair icon once for each attribute with code "b_". Other attributes add
 * nothing.
 */
fun getAttributeIcons(entry: StationTableEntry, context: Context): List<Drawable?> {
    val icons = ArrayList<Drawable?>()
    val attributes: AttributeList<Attribute>? = entry.getAttributes()
    if (attributes != null) {
        for (i in 0 until attributes.size()) {
            if ("b_" == attributes.get(i).getItem().getCode()) {
                icons.add(ContextCompat.getDrawable(context, R.drawable.haf_attr_no_wchair))
            }
        }
    }
    return icons
}

/**
 * A positive gap in minutes gives "available in" followed by the duration. Zero or negative gives
 * the "available soon" text. shortText picks the short strings and the NORMAL duration format.
 */
fun getAvailabilityText(context: Context, from: TalnolorDateTime, to: TalnolorDateTime, shortText: Boolean): String {
    val resources = context.resources
    val minutes = to.getMinutes() - from.getMinutes()
    if (minutes > 0) {
        return resources.getString(if (shortText) R.string.haf_p2w_relation_available_in_short else R.string.haf_p2w_relation_available_in,
                formatDuration(context, minutes.toInt(), if (shortText) DurationFormat.NORMAL else DurationFormat.LONG))
    }
    return resources.getString(if (shortText) R.string.haf_p2w_relation_available_soon_short else R.string.haf_p2w_relation_available_soon)
}

/**
 * Needs API 29 for WebSettings.forceDark. Theme ordinal 0 turns force-dark off and ordinal 1 sets
 * FORCE_DARK_ON (2). Any other theme follows the system: UI_MODE_NIGHT_MASK (0x30) equal to
 * UI_MODE_NIGHT_YES (32).
 */
fun WebView.setupDarkmode() {
    if (Build.VERSION.SDK_INT >= 29) {
        val settings = settings
        val darkMode = UserSettings.getInstance().getTheme(context)
        var forceDark = 0
        if (darkMode != null && darkMode.ordinal == 0) {
            forceDark = 0
        } else if (darkMode != null && darkMode.ordinal == 1) {
            forceDark = 2
        } else if ((resources.configuration.uiMode and 0x30) == 32) {
            // follows the system night mode
            forceDark = 2
        }
        settings.forceDark = forceDark
    }
}

fun ImageView.bindDrawable(owner: LifecycleOwner, liveData: LiveData<Drawable>) {
    liveData.observe(owner, DrawableObserver(this))
}

/**
 * Needs initStorage first, or the !! throws. Runs under the file-level lock.
 */
@Synchronized
fun createStorageIndex(): StorageIndex {
    return DefaultStorageIndex(storageManager!!.database)
}

/**
 * Picks the cloud store when CLOUD_PROFILES_ENABLED is set, otherwise a local store with a profile
 * serializer. The choice is cached for the life of the process.
 */
fun getProfileStore(): ProfileStore {
    if (profileStore == null) {
        profileStore = if (MainConfig.instance.getBoolean("CLOUD_PROFILES_ENABLED", false)) CloudProfileStore() else LocalProfileStore(ProfileSerializer())
    }
    return profileStore!!
}

/**
 * Returns text only when days matches the mask at every index of the mask. days must be at least
 * as long as the mask.
 */
fun matchWeekdayMask(mask: BooleanArray, days: BooleanArray, text: String): String {
    for (i in mask.indices) {
        if (mask[i] != days[i]) {
            return ""
        }
    }
    return text
}

/**
 * Two-way text binding: LiveData updates go into the field, and edits go back through the watcher.
 */
fun EditText.bindEditText(owner: LifecycleOwner, liveData: MutableLiveData<String>) {
    liveData.observe(owner, EditTextObserver(this))
    addTextChangedListener(EditTextWatcher(this, liveData))
}

/**
 * A missing column gives the default. Otherwise any non-zero integer value means true.
 */
fun getBooleanColumn(cursor: Cursor, columnName: String, defaultValue: Boolean): Boolean {
    val index = cursor.getColumnIndex(columnName)
    return (if (index != -1) cursor.getInt(index) else if (defaultValue) 1 else 0) != 0
}

/**
 * Resolves a string resource by name. When there is no such name, it uses fallbackId unless that
 * is -1, in which case the result is null.
 */
fun getStringResource(context: Context, name: String?, fallbackId: Int): String? {
    val resources = context.resources
    val id = if (name != null) resources.getIdentifier(name, "string", context.packageName) else 0
    var result: String? = null
    if (id != 0) {
        result = resources.getString(id)
    } else if (fallbackId != -1) {
        result = resources.getString(fallbackId)
    }
    return result
}

fun matchWeekdays(mask: BooleanArray, days: BooleanArray, text: String): String {
    for (i in mask.indices) {
        if (mask[i] != days[i]) {
            return ""
        }
    }
    return text
}

fun View.bindEnabled(owner: LifecycleOwner, liveData: LiveData<Boolean>) {
    liveData.observe(owner, EnabledObserver(this))
}

fun getWalkLineStyle(): LineStyle {
    return if (AppConfig.instance.getBoolean("PERL_WALK_DOTTED", true)) LineStyle.DOTTED else LineStyle.SOLID
}

/**
 * Returns defaultValue when the name is null or no string resource has that name.
 */
fun getStringByName(context: Context, name: String?, defaultValue: String?): String? {
    if (name == null) {
        return defaultValue
    }
    val resources = context.resources
    val id = resources.getIdentifier(name, "string", context.packageName)
    if (id != 0) {
        return resources.getString(id)
    }
    return defaultValue
}

/**
 * The text view uses LinkMovementMethod, so URLSpans and click spans in the text respond to taps.
 * The only button is a back button that closes the dialog.
 */
@SuppressLint("InflateParams")
fun showClickableDialog(context: Context, title: CharSequence, dialogText: CharSequence) {
    val group = LayoutInflater.from(context).inflate(R.layout.haf_dialog_clickable_text, null) as ViewGroup
    val textView = group.findViewById<TextView>(R.id.clickable_textview_dialog)
    textView.text = dialogText
    textView.movementMethod = LinkMovementMethod.getInstance()
    val builder = AlertDialog.Builder(context)
    builder.setView(group)
    builder.setTitle(title)
    builder.setNegativeButton(R.string.haf_back, DismissClickListener())
    builder.show()
}

fun ErasableEditText.bindErasableEditText(owner: LifecycleOwner, liveData: MutableLiveData<String>) {
    editText.bindEditText(owner, liveData)
}

/**
 * Reads a run of digits, or a run of non-digits, starting at start and ending before len or at the
 * first change of kind. For example, "ab12c" gives "ab" at 0 and "12" at 2. start must be a valid
 * index.
 */
fun readToken(s: String, len: Int, start: Int): String {
    var pos = start
    val sb = StringBuilder()
    var c = s[pos]
    sb.append(c)
    pos++
    if (c.isAsciiDigit()) {
        while (pos < len) {
            c = s[pos]
            if (!c.isAsciiDigit()) {
                break
            }
            sb.append(c)
            pos++
        }
    } else {
        while (pos < len) {
            c = s[pos]
            if (c.isAsciiDigit()) {
                break
            }
            sb.append(c)
            pos++
        }
    }
    return sb.toString()
}

/**
 * Returns "start → end" stop names for the range. It is empty when the range is null, has a
 * negative start, has no journey, or covers the whole journey. A single stop gives just its name.
 */
fun getStopRangeNames(context: Context, range: StopRange?, journey: Journey?): String {
    if (range == null) {
        return ""
    }

    val str = StringBuilder()
    val start = range.getMin()
    val end = range.getMax()
    if (start >= 0 && journey != null) {
        if (start == 0 && end == journey.getNumberOfStops() - 1) return ""

        str.append(journey.getStop(start).getLocation().name)
        if (end > start) {
            str.append(" ").append(context.getString(R.string.haf_arrow_right)).append(" ")
            str.append(journey.getStop(end).getLocation().name)
        }
    }
    return str.toString()
}

fun showImprint(baseScreen: BaseScreen?, context: Context, navigation: Navigator) {
    if (AppConfig.instance.preferences.getString("URL_INFO", "NO").compareTo("NO") == 0) {
        var licenseInfo = ""
        val res = context.resources
        val msgBuilder = SpannableStringBuilder()
        val developInfo = SystemUtils.getBuildConfigField<Any?>("BUILD_DEVELOP_INFO") as String?
        val infoBuilder = msgBuilder.append(res.getString(de.talnolor.android.R.string.haf_app_name)).append("\n\n").append(res.getString(R.string.haf_info_version)).append(" ").append(SystemUtils.getVersionName(true)).append("\n\n").append(developInfo)
                .append(if (TextUtils.isEmpty(developInfo)) "" else "\n\n").append(res.getString(R.string.haf_info_liability)).append("\n\n").append(res.getString(de.talnolor.android.R.string.haf_info_copyright, SystemUtils.getBuildYear())).append("\n\n")
        // Each third-party entry adds its title, a colon and line break, and its text, followed by
        // a blank line.
        val entries = ThirdPartyInfo.getEntries(context)
        if (entries != null) {
            val sb = StringBuilder()
            for (pair in entries) {
                sb.append(pair.first)
                sb.append(":\n")
                sb.append(pair.second)
                sb.append("\n\n")
            }
            licenseInfo = sb.toString()
        }
        infoBuilder.append(licenseInfo)
        val tagLicenses = res.getString(de.talnolor.android.R.string.haf_info_licence_info)
        // The license link is a click span that opens the license dialog on top of the imprint.
        val switchToLicensesText = Runnable { showLicenses(context) }
        val licensesText = SpannableString(tagLicenses)
        licensesText.setSpan(RunnableClickSpan(switchToLicensesText), 0, licensesText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        msgBuilder.append(licensesText)
        showClickableDialog(context, context.resources.getString(R.string.haf_nav_title_imprint), msgBuilder)
    } else {
        val fragmentTitle = context.getString(R.string.haf_nav_title_imprint)
        // Optional query parameters add the version name, version code and build year, each under
        // the parameter name configured for it.
        val urlBuilder = Uri.parse(UrlHelper.resolveUrl(context, AppConfig.instance.preferences.getString("URL_INFO", ""))).buildUpon()
        if (AppConfig.instance.preferences.values.containsKey("URL_INFO_VEROUTPUT")) {
            urlBuilder.appendQueryParameter(AppConfig.instance.preferences.getString("URL_INFO_VEROUTPUT", ""), SystemUtils.getVersionName(true))
        }
        if (AppConfig.instance.preferences.values.containsKey("URL_INFO_VERNO")) {
            urlBuilder.appendQueryParameter(AppConfig.instance.preferences.getString("URL_INFO_VERNO", ""), SystemUtils.getVersionCode().toString())
        }
        if (AppConfig.instance.preferences.values.containsKey("URL_INFO_YEAR")) {
            urlBuilder.appendQueryParameter(AppConfig.instance.preferences.getString("URL_INFO_YEAR", ""), SystemUtils.getBuildYear())
        }
        val screen = WebScreen(baseScreen, urlBuilder.build().toString(), fragmentTitle, false)
        screen.standalone = true
        screen.trackingName = "imprint"
        if (buildLicenseText(context).length >= 0) {
            val defaultKey = context.getString(de.talnolor.android.R.string.haf_interapp_intent_filter_scheme) + "://licensetext"
            val key = AppConfig.instance.preferences.getString("URL_INFO_LICENSE", defaultKey)
            val openLicenses = Runnable { showLicenses(context) }
            // The web screen takes links equal to the license key (by default the app scheme
            // followed by "://licensetext") and opens the license dialog instead of loading them.
            if (screen.linkHandlers == null) {
                screen.linkHandlers = Hashtable<String, Runnable>()
            }
            screen.linkHandlers.put(key, openLicenses)
        }
        // Without a base screen, the imprint becomes the root of its own "info" stack. Otherwise
        // it is pushed over the current screen.
        if (baseScreen == null) {
            navigation.push(screen, null, "info", 12)
        } else {
            navigation.navigateTo(screen, null, 7)
        }
    }
}

fun View.bindSelected(owner: LifecycleOwner, liveData: LiveData<Boolean>) {
    liveData.observe(owner, SelectedObserver(this))
}

/**
 * Products show their name. Deviation sections show the deviation text when the main config
 * derives them from attributes. Other individual sections combine name, duration and distance in
 * the format that DETAILS_TRANSFER_LENGTH_FORMAT selects.
 */
fun getSectionDescription(context: Context, section: ConnectionSection): String {
    if (section is Product) {
        return section.getName()
    }
    var distanceText = ""
    if (section is IndividualSection) {
        val type = section.getGisType()
        if (MainConfig.instance.isDeviationSectionFromAttributes() && type == IVGisType.DEVIATION) {
            return context.getString(R.string.haf_deviation)
        }
        val duration = section.getDuration()
        val distance = section.getDistance()
        val durationText = if (duration != -1) formatDelay(context, duration, DurationFormat.LONG) else ""
        // Check-in and check-out sections never show a distance, nor does any section with a
        // negative distance.
        if (distance >= 0 && section.getGisType() != IVGisType.CHECKIN && section.getGisType() != IVGisType.CHECKOUT) {
            distanceText = formatDistance(context, distance)
        }
        val lengthFormat = MainConfig.instance.preferences.getString("DETAILS_TRANSFER_LENGTH_FORMAT", "DURATION_DISTANCE")
        val formatType = when (lengthFormat) {
            "DURATION" -> 0
            "DISTANCE" -> 1
            "DURATION_DISTANCE" -> 2
            else -> -1
        }
        // Each mode falls back to what is present. For example, DISTANCE with no distance but a
        // duration uses the duration format, and DURATION_DISTANCE with only a distance uses the
        // distance format.
        val formatId = when (formatType) {
            0 -> if (TextUtils.isEmpty(durationText)) R.string.haf_change_format_none else R.string.haf_change_format_duration
            1 -> if (TextUtils.isEmpty(distanceText)) {
                if (TextUtils.isEmpty(durationText)) R.string.haf_change_format_none else R.string.haf_change_format_duration
            } else {
                R.string.haf_change_format_distance
            }
            else -> if (TextUtils.isEmpty(distanceText)) {
                if (TextUtils.isEmpty(durationText)) R.string.haf_change_format_none else R.string.haf_change_format_duration
            } else {
                if (TextUtils.isEmpty(durationText)) R.string.haf_change_format_distance else R.string.haf_change_format_duration_distance
            }
        }
        return context.getString(formatId, getSectionName(context, section), durationText, distanceText)
    }
    return ""
}

/**
 * Builds the stop's time on the connection's date. Times beyond one day are carried into the
 * following days by the date-time constructor.
 */
fun getStopDateTime(connection: Connection, section: ConnectionSection, isDeparture: Boolean): TalnolorDateTime {
    val stop = if (isDeparture) section.getDepartureStop() else section.getArrivalStop()
    return TalnolorDateTime(connection.getDate().daysSince1980(), HciUtils.getStopTimeMinutes(stop, isDeparture))
}

fun showMissingDataError(context: Context, asToast: Boolean) {
    val messageId = R.string.haf_error_push_missing_data
    if (asToast) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
    } else {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(messageId)
        builder.setPositiveButton(R.string.haf_ok, null)
        builder.show()
    }
}

fun View.bindTag(owner: LifecycleOwner, liveData: LiveData<kotlin.Pair<Int, Any>>) {
    liveData.observe(owner, TagObserver(this))
}

/**
 * The section's own name wins. Individual sections without one are named by the ordinal of their
 * GIS type, and everything else gets "".
 */
fun getSectionName(context: Context, section: ConnectionSection): String {
    val name = section.getName()
    if (name != null) {
        return name
    }
    if (section is IndividualSection) {
        return when (section.getGisType().ordinal) {
            0, 1 -> context.getString(R.string.haf_walk)
            2 -> context.getString(R.string.haf_transfer)
            3 -> context.getString(R.string.haf_bike)
            8 -> context.getString(R.string.haf_teletaxi)
            10 -> context.getString(R.string.haf_checkin)
            11 -> context.getString(R.string.haf_checkout)
            else -> context.getString(R.string.haf_driving_route)
        }
    }
    return ""
}

/**
 * Uses the total price when present: amount, a non-breaking space, the currency-formatted scale,
 * then the formatted suffix. Older HCI versions fall back to the first active fare that has a
 * price.
 */
fun getPriceText(context: Context, tariff: TariffHolder?): String? {
    if (tariff != null && tariff.getTotalPrice() != null) {
        val price = tariff.getTotalPrice()
        val prefix = price.getAmount()
        val suffix = price.getFormatted()
        val amount = price.getScale()
        val currency = price.getCurrency()
        val builder = StringBuilder()
        if (prefix != null) {
            builder.append(prefix)
            builder.append('\u00a0')
        }
        // The currency part is added when a scale other than -1 or a currency code is present.
        if (amount != -1 || currency != null) {
            builder.append(formatCurrency(context, amount, currency))
        }
        if (suffix != null) {
            builder.append(suffix)
        }
        return builder.toString()
    }
    // The fare search runs only below HCI version 1.24. It prefixes "from" when the fare group is
    // marked complete.
    if (SystemUtils.getHciVersionNumber() < 1.24 && tariff != null) {
        for (group in tariff.getFareSets()) {
            for (fareGroup in group.getParts()) {
                for (fare in fareGroup.getItems()) {
                    if (!fare.isActive()) {
                        continue
                    }
                    val farePrice = fare.getPrice()
                    if (farePrice != null) {
                        val builder = StringBuilder()
                        if (fareGroup.isComplete()) {
                            builder.append(context.getString(R.string.haf_price_from))
                            builder.append(" ")
                        }
                        return builder.append(formatPriceText(context, farePrice)).toString()
                    }
                }
            }
        }
    }
    return null
}

fun showLicenses(context: Context) {
    showClickableDialog(context, context.resources.getString(R.string.haf_info_licence_info), buildLicenseText(context))
}

fun <T : CharSequence> TextView.bindText(owner: LifecycleOwner, liveData: LiveData<T>) {
    liveData.observe(owner, TextObserver(this))
}

fun getSubscriptionSubtitle(context: Context, routeDescription: String): String {
    val resourceId = if (MainConfig.instance.getPushConsectionInfoTextMode() == MainConfig.PushInfoTextMode.POSITIVE) {
        R.string.haf_connection_subscription_sub
    } else {
        R.string.haf_connection_subscription_sub_negative
    }
    return context.resources.getString(resourceId, routeDescription)
}

fun showSnackbar(view: View, isNewSubscription: Boolean) {
    val text = if (isNewSubscription) R.string.haf_push_setup_success else R.string.haf_push_edit_success
    Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show()
}

fun View.bindVisibleOrGone(owner: LifecycleOwner, liveData: LiveData<Boolean>) {
    liveData.observe(owner, VisibilityObserver(this))
}

/**
 * Uses the configured group name when server-side connection groups are on, loaded and named.
 * Otherwise it uses the string resource named by nameId, then the group name.
 */
fun getConnectionGroupName(context: Context, cfg: ConnectionGroupConfiguration): String? {
    return if (MainConfig.instance.getBoolean("SRVINFO_CONNECTION_GROUPS", false) && ConfigRepository.getInstance().connectionGroups != null && cfg.name != null) {
        cfg.name
    } else getStringByName(context, cfg.nameId, null) ?: cfg.name
}

/**
 * Returns the route point at the element's stop number. Without a route, with a null element, or
 * with an index out of range, the result is null.
 */
fun IndividualSection.getStartPoint(sectionIndex: Int): GeoPoint? {
    val route = getRoute()
    return if (route != null) {
        val element = getStops()[sectionIndex] as NavigationElement?
        route.getPoints().getOrNull(element?.getStopNumber() ?: -1)
    } else {
        null
    }
}

/**
 * Pushes the current screen back onto its own stack, then opens the ticket shop as the root of a
 * separate "webview_ticket_shop" stack.
 */
fun openTicketShop(navigation: Navigator, baseScreen: BaseScreen?) {
    navigation.push(baseScreen, baseScreen, navigation.getCurrentStack(), 9)
    navigation.push(TicketShopScreen(null), null, "webview_ticket_shop", 12)
}

fun openRequest(navigator: Navigator, host: AppHost, req: ConnectionRequest) {
    openRequestWithMode(navigator, host, req, AppConfig.instance.getOnHistoryItemSelected())
}

/**
 * Delay in minutes between the most relevant time and the planned time, departure or arrival as
 * asked. A missing section gives 0.
 */
fun getSectionDelay(connection: Connection, sectionIndex: Int, getDepartureDelay: Boolean): Int {
    val section = connection.getSection(sectionIndex) ?: return 0
    val plannedTime = if (getDepartureDelay) section.getDepartureStop().getDepartureTime() else section.getArrivalStop().getArrivalTime()
    return HciUtils.minutesBetween(getMostRelevantTime(connection, sectionIndex, getDepartureDelay), plannedTime)
}

/**
 * A negative minute value means no time. It gives the placeholder or "" as asked, and any other
 * value is formatted as a time of day.
 */
fun formatStopTime(context: Context, minutes: Int, returnPlaceholderIfTimeNotSet: Boolean): String {
    if (minutes < 0) {
        return if (returnPlaceholderIfTimeNotSet) context.getString(R.string.haf_stop_time_placeholder) else ""
    }

    return formatTime(context, TalnolorDateTime(0, minutes))
}

/**
 * Returns the single character from this array if it has length of one,
 * throws [NoSuchElementException] if it's empty
 * and throws [IllegalArgumentException] if its size is more than one.
 */
fun CharArray.single(): Char {
    return when (size) {
        0 -> throw NoSuchElementException("Array is empty.")
        1 -> this[0]
        else -> throw IllegalArgumentException("Array has more than one element.")
    }
}

/**
 * Stores the request as the latest history entry, then either fills the open search screen with it
 * or opens a new search screen.
 */
fun openRequestWithMode(navigation: Navigator, host: AppHost, request: ConnectionRequest, mode: MainConfig.SearchHistoryItemMode) {
    var searchRequest = request
    // In every mode except SEARCH, the given request takes over the time and departure flag of the
    // last stored request. The caller's object is changed in place.
    if (mode != MainConfig.SearchHistoryItemMode.SEARCH) {
        val last = ConnectionRequestHistory.getRequest()
        searchRequest.restore(last.requestTime, false)
        searchRequest.departure = last.departure
    }
    val useSearchTime = AppConfig.instance.getOnHistoryItemSelected() != MainConfig.SearchHistoryItemMode.FILL
    val searchNow = UserSettings.getInstance().isSearchNowEnabled()

    val page = navigation.getCurrentScreen()

    // When options are not stored with history items, only start, target and vias are copied into
    // the last request. That request is then used, so the current options survive.
    if (!MainConfig.instance.getBoolean("HISTORY_STORE_REQUEST_OPTIONS", true) && page is ConnectionSearchScreen) {
        val last = ConnectionRequestHistory.getRequest()
        last.start = searchRequest.start
        last.target = searchRequest.target
        last.setVias(searchRequest.vias)
        searchRequest = last
    }

    // The history is updated before the screen is shown, so the search screen reads the new
    // request.
    ConnectionRequestHistory.setRequest(searchRequest)
    val searchBuilder = ConnectionSearchScreen.ConnectionSearchBuilder(host)
    searchBuilder.request = searchRequest
    searchBuilder.startSearch = useSearchTime && searchNow

    if (page is ConnectionSearchScreen) {
        page.applyConfiguration(searchBuilder.createConfiguration())
    } else {
        searchBuilder.start(navigation, null, false)
    }
}

/**
 * Realtime times are used only for connections marked as alternatives. Anything else, or a
 * realtime value of -1, uses getDepartureTime or getArrivalDelay.
 */
fun getMostRelevantTime(connection: Connection, sectionIndex: Int, getDepartureDelay: Boolean): Int {
    val section = connection.getSection(sectionIndex)
    val stop = if (getDepartureDelay) section.getDepartureStop() else section.getArrivalStop()

    var time = -1
    if (connection.getAlternatives() == Alternatives.IS_ALTERNATIVE) {
        time = if (getDepartureDelay) stop.getRealtimeDepartureTime() else stop.getArrivalTime()
    }
    return if (time < 0) {
        if (getDepartureDelay) stop.getDepartureTime() else stop.getArrivalDelay()
    } else time
}

/**
 * Returns the default when the column is missing or holds SQL NULL.
 */
fun getStringColumn(cursor: Cursor, columnName: String, defValue: String?): String? {
    val index = cursor.getColumnIndex(columnName)
    if (index != -1) {
        val result = cursor.getString(index)
        if (result != null) {
            return result
        }
    }
    return defValue
}

/**
 * Puts a widget update service in the foreground with a silent notification. On Android 8.0 and
 * later, a minimum-importance channel is created first, because foreground notifications need a
 * channel there.
 */
fun startWidgetForeground(service: Service) {
    val notificationId = PushHelper.nextRequestId()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channelName = service.getString(R.string.haf_widget_update_channel_name)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            val channel = NotificationChannel("de.talnolor.android.basis.notification.widgetupdate", channelName, NotificationManager.IMPORTANCE_MIN)
            manager?.createNotificationChannel(channel)
        }
    }
    val builder = NotificationCompat.Builder(service, "de.talnolor.android.basis.notification.widgetupdate")
    builder.setSmallIcon(R.drawable.haf_widget_update_icon_small)
    builder.setCategory("service")
    // -2 is NotificationCompat.PRIORITY_MIN, the pre-channel counterpart of the channel's minimum
    // importance.
    builder.setPriority(-2)
    builder.setOnlyAlertOnce(true)
    service.startForeground(notificationId, builder.build())
}

/**
 * Opens the departure board for a history request. The three flags depend on the history mode and
 * the search-now setting: whether to search at once and whether to reuse the stored time.
 */
fun showRequestScreen(activity: Activity, navigation: Navigator, intentHandler: PermissionHost, request: StationTableRequest) {
    HciUtils.showDepartureScreen(activity, navigation, intentHandler, request,
            AppConfig.instance.getOnHistoryItemSelected() != MainConfig.SearchHistoryItemMode.FILL,
            UserSettings.getInstance().isSearchNowEnabled(),
            AppConfig.instance.getOnHistoryItemSelected() != MainConfig.SearchHistoryItemMode.SEARCH)
}

/**
 * Scans the bundle's main content and then its alternatives in order. It returns the first
 * reference this app can open, as a content item, or an empty item when none fits.
 */
fun findTariffOffer(context: Context, navigation: Navigator, bundle: ContentBundle?, tariffHolder: TariffHolder?): ContentItem {
    val provider = TicketService.Provider.BYTEMARK
    val webTariff = ContentType.TARIFF_WITH_WEB
    val references = ArrayList<ContentReference>()

    if (bundle != null && bundle.getContent() != null) {
        references.add(bundle.getContent())
        for (reference in bundle.getAlternatives()) {
            if (reference != null) {
                references.add(reference)
            }
        }

        for (reference in references) {
            // Each reference label is Base64 text. Its decoded content is a product key or URL,
            // depending on the source.
            val content = String(Base64.decode(reference.getLabel(), Base64.DEFAULT))

            if (reference.getSource() == ContentType.TARIFF_WITH_LIB) {
                if (isTicketingSystem(TicketingSystem.EOS) && tariffHolder != null) {
                    val ticketEosConnector: TicketEosConnector? = createTicketingConnector(TicketEosConnector::class.java)
                    val productData = tariffHolder.getTariffProduct(content)
                    // EOS offers need a connector and product data. Flat-fare products also need a
                    // ticket to be available.
                    if (ticketEosConnector != null && productData != null && (!productData.isFlatFare || ticketEosConnector.isTicketAvailable(context, productData))) {
                        return ContentItem(bundle.getText(), ContentType.TARIFF_WITH_EOS_MOBILE_SHOP, content)
                    }
                    continue
                }
                if (isTicketingSystem(TicketingSystem.LIB) && createTicketingConnector(TicketService::class.java) != null) {
                    if (provider == TicketService.Provider.BYTEMARK) {
                        return ContentItem(bundle.getText(), ContentType.TARIFF_WITH_BYTEMARK, content)
                    }
                }
                continue
            }
            // Web tariffs are used only while a web shop URL is configured.
            if (reference.getSource() == webTariff && isWebShopAvailable) {
                return ContentItem(bundle.getText(), webTariff, content)
            }
            if (reference.getSource() == ContentType.URL_APP) {
                return ContentItem(bundle.getText(), reference.getSource(), content)
            }
            if (reference.getSource() == ContentType.URL_EXT || reference.getSource() == ContentType.URL_UNIVERSAL || reference.getSource() == ContentType.URL_INT_EMBEDDED || reference.getSource() == ContentType.URL_INT || reference.getSource() == ContentType.APP_CTX) {
                return ContentItem(bundle.getText(), reference.getSource(), content)
            }
        }
    }

    return ContentItem()
}

/**
 * Returns the ticketing connector for the configured system when it is an instance of the
 * requested type, otherwise null.
 */
@Suppress("UNCHECKED_CAST")
fun <T> createTicketingConnector(type: Class<T>): T? {
    var connector: Any? = null
    if (isTicketingSystem(TicketingSystem.EOS)) {
        // The EOS connector is loaded by class name, so builds without that library still run and
        // get null.
        connector = try {
            Class.forName("de.talnolor.ticketing.tickeos.MobileShopConnector").newInstance()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    if (isTicketingSystem(TicketingSystem.LIB)) {
        try {
            // Only setting 4 builds the library service. Setting 1 also counts as LIB but gets no
            // connector here.
            if (AppConfig.instance.preferences.getInt("TICKETING_SYSTEM", 0) == 4) {
                connector = LibraryTicketService()
            }
        } catch (ignored: Exception) {
        }
    }
    return if (type.isInstance(connector)) connector as T else null
}

/**
 * Without ignoreCase this is a plain startsWith. With it, regionMatches compares the prefix length
 * with case folding.
 */
fun String.startsWithIgnoreCase(prefix: String, ignoreCase: Boolean = false): Boolean {
    return if (!ignoreCase) {
        this.startsWith(prefix)
    } else {
        regionMatchesImpl(0, prefix, 0, prefix.length, ignoreCase)
    }
}

/**
 * Closes the resource. When a failure is already in flight, a close failure is attached to it as
 * suppressed, so the original failure stays the one thrown.
 */
fun closeWithSuppressed(closeable: Closeable?, cause: Throwable?) {
    if (closeable == null) return
    if (cause == null) {
        closeable.close()
    } else {
        try {
            closeable.close()
        } catch (closeException: Throwable) {
            // Throwable.addSuppressed throws IllegalArgumentException when given itself, so the
            // same throwable is never added.
            if (cause !== closeException) {
                cause.addSuppressed(closeException)
            }
        }
    }
}

/**
 * Formats a price in cents with at least two decimals. For example, 250 gives "2.50" in an English
 * locale, and a negative price gives an empty amount.
 */
fun formatCurrency(context: Context, price: Int, currencyCode: String?): String {
    val nf = NumberFormat.getInstance()
    nf.minimumFractionDigits = 2
    val priceF = if (price >= 0) nf.format(price / 100f) else ""
    try {
        // Looks up a haf_currency_ resource named after the uppercased currency code. A null code
        // makes !! throw, which the catch below absorbs, and the amount is returned alone.
        val key = "haf_currency_" + currencyCode!!.uppercase(Locale.ROOT)
        val currencyFmtId = context.resources.getIdentifier(key, "string", context.packageName)
        if (currencyFmtId != 0) {
            return context.resources.getString(currencyFmtId, priceF)
        }
    } catch (ignored: Throwable) {
    }
    // Without a matching resource the result is the amount, a space and the code.
    return if (currencyCode != null) "$priceF $currencyCode" else priceF
}

/**
 * Caches one parsed tracking configuration per XML resource ID in the caller's map. A stored null
 * also counts as cached.
 */
fun getTrackingConfig(cache: MutableMap<Int, TrackingConfig>, context: Context, resourceId: Int): TrackingConfig? {
    if (cache.containsKey(resourceId)) {
        return cache[resourceId]
    }
    val config = TrackingConfig(context.resources.getXml(resourceId))
    cache[resourceId] = config
    return config
}

/**
 * Cancels each widget's refresh alarm through an intent that matches the one scheduleWidgetRefresh
 * used. It also deletes the widget's stored start, next and sleeping values.
 */
fun cancelWidgetRefresh(context: Context, widgetIds: IntArray?) {
    if (widgetIds != null) {
        for (widgetId in widgetIds) {
            val pendingIntent = PendingIntent.getBroadcast(context, 0, buildWidgetIntent(context, widgetId), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
            context.getSharedPreferences("widget.nearbydepartures.prefs.$widgetId", Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}

/**
 * A reporting decoder rejects malformed or unmappable bytes. Such input becomes a RuntimeException
 * naming the encoding.
 */
fun decodeBytes(bytes: ByteArray, offset: Int, length: Int, encoding: String): String {
    return try {
        Charset.forName(encoding).newDecoder().decode(ByteBuffer.wrap(bytes, offset, length)).toString()
    } catch (ex: CharacterCodingException) {
        throw RuntimeException("Wrong $encoding encoding.")
    }
}

/**
 * A null price gives "". Otherwise the price's scale is formatted with its currency through
 * formatCurrency.
 */
fun formatPriceText(context: Context, price: Price?): String {
    return if (price != null) {
        formatCurrency(context, price.getScale(), price.getCurrency())
    } else {
        ""
    }
}

/**
 * Maps the short request-source codes to tracking names. Unknown codes become "undefined".
 */
fun mapRequestSource(requestSource: String): String {
    return when (requestSource) {
        "cr" -> "connection"
        "loc" -> "location"
        "drag_and_drop" -> "dragdrop"
        "map" -> "map"
        "cro" -> "savedtrip"
        "st" -> "stations"
        "nearby" -> "nearby"
        else -> "undefined"
    }
}

/**
 * Parses "key = value" lines split on CR and LF. Keys and values are trimmed, and the latest value
 * wins for a repeated key. Lines without "=" or starting with "=" are skipped.
 */
fun String?.parseKeyValues(): Map<String, String>? {
    if (this == null) {
        return null
    }
    val info = Hashtable<String, String>()
    for (line in splitString(this, "\n\r")) {
        val pos = line.indexOf("=")
        if (pos > 0) {
            val key = line.substring(0, pos).trim { it <= ' ' }
            val value = line.substring(pos + 1).trim { it <= ' ' }
            val sb = StringBuilder(value)
            // turns escaped "\n" sequences into line breaks
            while (true) {
                val index = sb.toString().indexOf("\\n")
                if (index == -1) {
                    break
                }
                // Removes the backslash and turns the following "n" into a line break. For example
                // "a\nb", written with a backslash, becomes two lines.
                sb.deleteCharAt(index)
                sb.setCharAt(index, '\n')
            }
            info[key] = sb.toString()
        }
    }
    return info
}

fun Char.isAsciiDigit(): Boolean {
    return this in '0'..'9'
}

/**
 * Room for this many entries at a 0.75 load factor. For example, 10 gives 14 and 2 gives 3.
 * Negative values are returned unchanged, and huge values are capped at Int.MAX_VALUE.
 */
fun Int.expandCapacity(): Int {
    if (this >= 0) {
        val i = this
        return if (i < 3) {
            i + 1
        } else if (i < 1073741824) {
            ((this / .75f) + 1.0f).toInt()
        } else {
            Int.MAX_VALUE
        }
    }
    return this
}

/**
 * Aboe types 1, 2 and 4 map to added, edited and deleted events. Any other type gives an empty
 * event name.
 */
fun subscriptionEvent(aboType: Int): String {
    return when (aboType) {
        1 -> "subscription-added"
        2 -> "subscription-edited"
        4 -> "subscription-deleted"
        else -> ""
    }
}

/**
 * Whether this is a debug build of the app.
 */
@JvmField
val DEBUG: Boolean = de.talnolor.android.BuildConfig.DEBUG

/**
 * Whether the device has a tablet's screen (at least 600 dp on its shorter side).
 */
@JvmField
val isTablet: Boolean = android.content.res.Resources.getSystem().configuration.smallestScreenWidthDp >= 600

/**
 * The device's locales in the user's order, as they were when the app started.
 */
@JvmField
val defaultLocales: androidx.core.os.LocaleListCompat = androidx.core.os.LocaleListCompat.getDefault()

/**
 * Closes the closeable after use. When the use failed with [cause], a failure of closing is added
 * to it as suppressed and the use's failure is what the caller sees.
 */
fun closeFinally(closeable: Closeable?, cause: Throwable?) {
    if (closeable == null) {
        return
    }
    if (cause == null) {
        closeable.close()
    } else {
        try {
            closeable.close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
    }
}

/**
 * The message to show for a failed request, from the error the failure stands for.
 */
fun getErrorMessage(context: Context, error: Throwable): String {
    // Converts through toRequestError with its defaults before asking HciUtils for the text, so
    // every throwable produces a message.
    return HciUtils.getErrorMessage(context, error.toRequestError())
}

/**
 * The title of a leg: the name of its line.
 */
fun getJourneyTitle(context: Context, leg: app.push.subscription.Leg): String {
    return leg.getName() ?: ""
}

/**
 * The note of a section that runs on as another journey: the title of the journey it becomes.
 */
fun getJourneyNote(section: app.push.subscription.ExtendedSection): String {
    return section.getTitle()?.getTitle() ?: ""
}
