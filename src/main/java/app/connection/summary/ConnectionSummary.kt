/*
 * Builds the display strings for one connection once, at construction: a comma-separated summary
 * and a semicolon-separated description. Property initializers run in declaration order, so
 * hasOnlyIvSections and ecoText are ready before the init block fills the change, price, distance,
 * ascent and descent texts, and summary and description, declared after init, combine them. Null
 * pieces are dropped from both joined strings.
 */
package app.connection.summary

import android.content.Context
import android.content.res.Resources
import app.common.TextLength as DurationFormatType
import app.core.AppConfig
import app.push.subscription.Connection
import app.push.subscription.TransportSection
import app.util.formatAltitude
import app.util.formatDelay
import app.util.formatDistance
import app.util.formatDuration
import de.talnolor.common.R

class ConnectionSummary(val appContext: Context, val connection: Connection, val extraInfo: String?) {

    private val resources: Resources
        get() = appContext.resources

    private val timeNoHoursMinutes = AppConfig.instance.getBoolean("TRAVEL_INFOS_TIME_NO_HOURS_MINUTES", false)

    /**
     * True when every section is a TransportSection, including when there are no sections; it
     * decides between the change texts and the distance text.
     */
    private val hasOnlyIvSections: Boolean =
        (0 until connection.sectionCount).all { idx -> connection.getSection(idx) is TransportSection }

    val durationText: String =
        formatDuration(appContext, connection.duration, if (timeNoHoursMinutes) DurationFormatType.SHORT else DurationFormatType.NORMAL)

    // only shown for a non-negative value and if the CO2 display is enabled for this HCI version
    val ecoText: String? =
            connection.co2Emissions.ratio.takeIf { it >= 0 && (AppConfig.instance.getBoolean("TRAVEL_INFOS_SHOW_CO2_DEFAULT", true) xor (app.common.AppUtils.getHciVersionNumber() >= 1.36)) }
            ?.let {
                // Ratios of 0.1 and above use one string, smaller non-negative ratios another.
                if (it >= 0.1) {
                    resources.getString(R.string.haf_connection_eco, it)
                } else {
                    resources.getString(R.string.haf_connection_eco_small, it)
                }
            }

    val changesShortText: String?
    private val changesText: String?
    private val changesDescription: String?
    val priceText: String?
    val distanceText: String?
    val ascentText: String?
    val descentText: String?

    init {
        if (!hasOnlyIvSections) {
            val changeCount = connection.changeCount

            changesShortText = resources.getString(R.string.haf_changes_short, changeCount.toString())
            changesText = resources.getQuantityString(R.plurals.haf_changes, changeCount, changeCount)
            changesDescription = resources.getQuantityString(R.plurals.haf_plural_changes_description, changeCount, changeCount)
        } else {
            changesShortText = null
            changesText = null
            changesDescription = null
        }

        val priceLevel = connection.priceLevel
        // The price level is formatted with formatDelay and kept only when non-negative.
        priceText = formatDelay(appContext, priceLevel, DurationFormatType.SHORT)
                .takeIf { priceLevel >= 0 }

        distanceText = formatDistance(appContext, connection.distance)
                .takeIf { hasOnlyIvSections }

        // Ascent and descent texts exist only for a single TransportSection, built from its
        // stopCount and arrivalDelay, each dropped when negative.
        if (connection.sectionCount == 1 && connection.getSection(0) is TransportSection) {
            val section = connection.getSection(0) as TransportSection
            ascentText = section.stopCount.takeIf { it >= 0 }?.run { formatAltitude(appContext, this) }
            descentText = section.arrivalDelay.takeIf { it >= 0 }?.run { formatAltitude(appContext, this) }
        } else {
            ascentText = null
            descentText = null
        }
    }

    /**
     * The summary leaves out changesShortText and the ascent and descent texts.
     */
    val summary: String = arrayOf(durationText, ecoText, changesText, extraInfo, distanceText)
            .filterNotNull()
            .joinToString(", ")

    val description: String = with(arrayOf(
            connection.duration.let {
                var dText: String = resources.getString(R.string.haf_descr_conn_duration_block_begin) + " "
                // The duration is read as hours times 100 plus minutes: 130 gives 1 hour and 30
                // minutes, and zero hours leave out the hours part.
                val hours = it / 100
                if (hours > 0) {
                    dText += resources.getQuantityString(de.talnolor.android.R.plurals.haf_plural_hours, hours, hours) + " "
                }
                val minutes = it % 100
                dText += resources.getQuantityString(de.talnolor.android.R.plurals.haf_plural_minutes, minutes, minutes)
                dText
            },
            ecoText,
            changesDescription,
            extraInfo,
            distanceText,
            ascentText,
            descentText
    )) {
        filterNotNull().joinToString("; ")
    }
}
