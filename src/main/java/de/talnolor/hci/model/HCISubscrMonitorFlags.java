package de.talnolor.hci.model;

/**
 * One kind of change a subscription watches for. The app stores the flags as a comma-separated
 * list of these names (upper case) and converts them back by name.
 */
public enum HCISubscrMonitorFlags {
    ALTERNATIVE,
    ARR_DELAY,
    ARR_PLATFORM,
    CANCELLATION,
    DEP_DELAY,
    DEP_PLATFORM,
    INFO_MESSAGE;

    /**
     * Returns the flag of that name; an unknown name throws IllegalArgumentException.
     */
    public static HCISubscrMonitorFlags fromValue(String value) {
        for (HCISubscrMonitorFlags v : values()) {
            if (v.name().equals(value)) {
                return v;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
