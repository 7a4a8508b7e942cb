package app.core.journey;

import app.push.subscription.Part;

/**
 * Holds the journey the user took as "my train". The trip planner offers it as a departure while
 * one is set.
 */
public final class JourneyHolder {

    /** The journey taken as "my train", or null. */
    public static volatile Part current;

    private JourneyHolder() {
    }

    public static Part getCurrent() {
        return current;
    }

    /**
     * Makes the given journey the current "my train", replacing any earlier one.
     */
    public static void takeTrain(Part part) {
        current = part;
    }
}
