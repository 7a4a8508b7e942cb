/*
 * Holds the style settings of a circle overlay (radius, zoom range, color, stroke width, label)
 * and, during construction, renders the optional drawable and the label into one bitmap through
 * BitmapUtils.drawLabeledIcon. As a MarkerLayer it supplies no markers or layers of its own,
 * because buildMarkers only resets both collections to empty vectors. Equality and hashing use the
 * numeric style fields plus the rendered bitmap.
 */
package app.map.overlay2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import app.common.BitmapUtils
import app.map.overlay.MapComponentCallbacks
import app.map.overlay.MarkerAnchorType
import de.talnolor.data.GeoPoint
import de.talnolor.android.R
import java.util.Vector

class WalkCircleMapData(
    context: Context,
    mapLoadingCallback: MapComponentCallbacks,
    @JvmField val radius: Float,
    @JvmField val minZoomLevel: Float,
    @JvmField val maxZoomLevel: Float,
    @JvmField val color: Int,
    @JvmField val strokeWidth: Float,
    @JvmField val label: String,
    drawable: Drawable?) : MarkerLayer(context, mapLoadingCallback) {
    @JvmField var point: GeoPoint? = null
    /**
     * Declared without an initializer and assigned exactly once, by the init block below.
     */
    @JvmField var bitmap: Bitmap?
    override fun buildMarkers() {
        // Both collections are replaced with fresh empty vectors, so this layer never contributes
        // entries of its own.
        layers = Vector()
        markers = Vector()
    }

    init {
        // Every size and color is read from resources at construction time, so the rendered bitmap
        // reflects the configuration that was active then.
        val labelWidth = context.resources.getDimensionPixelSize(R.dimen.haf_map_marker_walk_circle_max_width)
        val textPaint = TextPaint().apply {
            color = context.getColor(R.color.haf_text_marker_label)
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
            setShadowLayer(context.resources.getDimension(R.dimen.haf_text_stroke), 0f, 0f, context.getColor(R.color.haf_text_neutral))
            textSize = context.resources.getDimension(R.dimen.haf_t6_fixed)
        }
        bitmap = BitmapUtils.drawLabeledIcon(drawable,
                label,
                labelWidth,
                textPaint,
                context.resources.getDimension(R.dimen.haf_map_marker_label_margin),
                MarkerAnchorType.LABELED.readFraction(context, MarkerAnchorType.LABELED.anchorYRes))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means a subclass instance never equals a plain
        // WalkCircleMapData, even when all its fields match.
        if (javaClass != other?.javaClass) return false
        other as WalkCircleMapData
        if (radius != other.radius) return false
        if (minZoomLevel != other.minZoomLevel) return false
        if (maxZoomLevel != other.maxZoomLevel) return false
        if (color != other.color) return false
        if (strokeWidth != other.strokeWidth) return false
        // Neither label nor point is compared directly; the label affects equality only through
        // the bitmap it was rendered into.
        if (bitmap != other.bitmap) return false
        return true
    }

    /**
     * Uses exactly the fields that equals compares, so objects that are equal always get the same
     * hash.
     */
    override fun hashCode(): Int {
        var result = radius.hashCode()
        result = 31 * result + minZoomLevel.hashCode()
        result = 31 * result + maxZoomLevel.hashCode()
        result = 31 * result + color
        result = 31 * result + strokeWidth.hashCode()
        result = 31 * result + (bitmap?.hashCode() ?: 0)
        return result
    }
}
