package app.core.tooltip.model;

/**
 * Where a tooltip is placed.
 */
public enum TooltipTarget {
    /** Next to the view it explains, pointing at it. */
    TARGETED
}
