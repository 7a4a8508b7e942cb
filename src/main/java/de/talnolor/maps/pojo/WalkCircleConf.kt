package de.talnolor.maps.pojo

/* Configuration of circles around the current position */
class WalkCircleConf(
        /* Enable or disable the walk range feature at all */
        var enabled: Boolean = true,
        /* Show or hide the toggle button to turn on/off the walk range feature */
        var showToggleButton: Boolean = true,
        /* The image resource name of the button icon */
        var iconResName: String = "haf_map_walkrange",
        /* All included circles */
        var circles: List<WalkCircle> = emptyList()
) {
    /**
     * circles is compared as a list, so the same circles in a different order make two
     * configurations unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WalkCircleConf

        if (enabled != other.enabled) return false
        if (showToggleButton != other.showToggleButton) return false
        if (iconResName != other.iconResName) return false
        if (circles != other.circles) return false

        return true
    }

    /**
     * Built from the same four fields as equals, each folded in with 31, so equal configurations
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = enabled.hashCode()
        result = 31 * result + showToggleButton.hashCode()
        result = 31 * result + iconResName.hashCode()
        result = 31 * result + circles.hashCode()
        return result
    }
}
