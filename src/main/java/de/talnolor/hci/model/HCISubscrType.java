package de.talnolor.hci.model;

/**
 * Kind of subscription a push channel receives; the names are those of
 * PushChannel.SubscriptionType.
 */
public enum HCISubscrType {
    UNDEF,
    DETAILS_JOURNEY,
    DETAILS_CONNECTION,
    DETAILS_INTERVAL,
    STATISTICS_REGION,
    STATISTICS_LINE,
    STATISTICS_STOP,
    STATISTICS_ORGANISATION,
    FEED_RSS,
    FEED_TWITTER,
    INCOMP;

    /**
     * Returns the constant of that name; an unknown name throws IllegalArgumentException.
     */
    public static HCISubscrType fromValue(String value) {
        for (HCISubscrType v : values()) {
            if (v.name().equals(value)) {
                return v;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
