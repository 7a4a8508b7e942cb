package de.talnolor.maps.pojo

/* Configuration of a circle around the current position */
class WalkCircle(
        /* The radius of the circle in meter */
        var meterRadius: Float = 0.0f,
        /* The walk time for the circle in minutes */
        var minuteRadius: Float = 0.0f,
        /* The min zoom level to start showing the walk range */
        var minZoomLevel: Float = 0.0f,
        /* The max zoom level to show the walk range */
        var maxZoomLevel: Float = 0.0f,
        /* Name of the string resource used as label of the circle on the map */
        var textResName: String? = null
) {
    /**
     * Two circles are equal only when all five fields match; textResName may be null on both
     * sides.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WalkCircle

        if (meterRadius != other.meterRadius) return false
        if (minuteRadius != other.minuteRadius) return false
        if (minZoomLevel != other.minZoomLevel) return false
        if (maxZoomLevel != other.maxZoomLevel) return false
        if (textResName != other.textResName) return false

        return true
    }

    /**
     * Uses the same fields as equals, in the same order, so equal circles hash alike.
     */
    override fun hashCode(): Int {
        var result = meterRadius.hashCode()
        result = 31 * result + minuteRadius.hashCode()
        result = 31 * result + minZoomLevel.hashCode()
        result = 31 * result + maxZoomLevel.hashCode()
        result = 31 * result + (textResName?.hashCode() ?: 0)
        return result
    }
}
