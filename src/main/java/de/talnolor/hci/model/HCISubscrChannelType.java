package de.talnolor.hci.model;

/**
 * Kind of push channel; the names are those of PushChannel.ClientPlatform.
 */
public enum HCISubscrChannelType {
    UNDEF,
    IPHONE,
    ANDROID,
    WINDOWS,
    EMAIL,
    SMS,
    XML,
    JSON,
    VTT,
    FBBOT,
    INCOMP;

    /**
     * Returns the constant of that name; an unknown name throws IllegalArgumentException.
     */
    public static HCISubscrChannelType fromValue(String value) {
        for (HCISubscrChannelType v : values()) {
            if (v.name().equals(value)) {
                return v;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
