package de.talnolor.hci.model;

/**
 * How a client authenticates. The order is the one BaseRequestBuilder checks: AID needs an aid,
 * HASH a hash and USER a user and password.
 */
public enum HCIAuthType {
    AID,
    ANON,
    HASH,
    NONE,
    USER;

    /**
     * Returns the constant of that name; an unknown name throws IllegalArgumentException.
     */
    public static HCIAuthType fromValue(String value) {
        for (HCIAuthType v : values()) {
            if (v.name().equals(value)) {
                return v;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
