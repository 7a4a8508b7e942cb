/*
 * Picks a fill color for a journey's live map arrow and returns a bitmap of the arrow drawn in
 * that color, reusing earlier bitmaps from a cache keyed by the fill color. Both config flags are
 * read once per instance, so the border color is the same on every call and the fill color alone
 * identifies a cached bitmap. One GradientDrawable is shared by all calls and is recolored before
 * each new bitmap is rendered.
 */
package app.livemap.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.util.SparseArray
import androidx.core.content.ContextCompat
import app.common.BitmapUtils
import app.common.StopTimeFormatter
import app.core.AppConfig
import app.push.subscription.Navigable
import app.hci.util.HciUtils
import de.talnolor.android.R

class JourneyArrowFactory(context: Context) {
    val hasFixedArrowColor = AppConfig.instance.getBoolean("MAP_LIVEMAP_FIXED_ARROW_COLOR", false)
    val hasRealtimeRing = AppConfig.instance.getBoolean("LIVEMAP_MARKER_REALTIME_RING", false)
    val bitmapCache = SparseArray<Bitmap>()
    val arrowDrawable = context.getDrawable(R.drawable.haf_livemap_arrow) as GradientDrawable

    fun getArrowBitmap(journey: Navigable, hasAlredyLoadedLine: Boolean, context: Context): Bitmap {
        val arrowColor = when {
            // The realtime ring takes precedence over every other case. With no start stop, the
            // delay falls back to 0 and the second value falls back to Int.MIN_VALUE.
            hasRealtimeRing -> StopTimeFormatter(context).delayColor(journey.start?.delay ?: 0, journey.start?.let { HciUtils.minutesBetween(it.arrivalTime, it.arrivalDelay) } ?: Int.MIN_VALUE, "livemap")
            hasFixedArrowColor -> ContextCompat.getColor(context, de.talnolor.common.R.color.haf_livemap_arrow_bg)
            hasAlredyLoadedLine && !journey.isReady() && !hasFixedArrowColor -> ContextCompat.getColor(context, de.talnolor.common.R.color.haf_livemap_signet_product_fallback)
            else -> journey.icon.weight
        }
        val arrowBorderColor = if (hasFixedArrowColor)
            ContextCompat.getColor(context, de.talnolor.common.R.color.haf_livemap_arrow_border_fixed_bg_color)
        else
            ContextCompat.getColor(context, de.talnolor.common.R.color.haf_livemap_arrow_border)

        var arrowBitmap = bitmapCache[arrowColor]
        if (arrowBitmap == null) {
            // This runs only on a cache miss. Later calls with the same fill color return the
            // stored bitmap without touching the drawable.
            arrowDrawable.setColor(arrowColor)
            arrowDrawable.setStroke(context.resources.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_map_marker_livemap_stroke_width), arrowBorderColor)
            arrowBitmap = BitmapUtils.drawableToBitmap(arrowDrawable)
            bitmapCache.put(arrowColor, arrowBitmap)
        }
        return arrowBitmap
    }
}
