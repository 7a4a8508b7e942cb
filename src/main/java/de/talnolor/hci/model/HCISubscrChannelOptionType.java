package de.talnolor.hci.model;

/**
 * Kind of push channel option; the names are those of PushChannel.AboParameter.ParameterType.
 */
public enum HCISubscrChannelOptionType {
    UNDEF,
    NO_SOUND,
    URL_PLANDATA_CHANGED,
    URL_REALTIME_EVENT,
    URL_OBSERVATION_END,
    QUERY_LINK_PARAMS,
    CUSTOMER_TYPE,
    SALUTATION,
    TITLE,
    FIRSTNAME,
    LASTNAME,
    REFID,
    TEXT,
    SILENT,
    INCOMP;

    /**
     * Returns the constant of that name; an unknown name throws IllegalArgumentException.
     */
    public static HCISubscrChannelOptionType fromValue(String value) {
        for (HCISubscrChannelOptionType v : values()) {
            if (v.name().equals(value)) {
                return v;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
