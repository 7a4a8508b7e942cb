/*
 * Holds a platform's text and its kind, with a missing kind becoming UNKNOWN, and compares, hashes
 * and prints by these fields.
 */
package de.talnolor.data;

import java.io.Serializable;

/**
 * A platform (track, gate, stand, ...) as a text and the kind of platform it is.
 */
public class Platform implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String text;
    public final TalnolorDataTypes.PlatformType platformType;

    /** A platform of unknown kind. */
    public Platform(String text) {
        this(text, TalnolorDataTypes.PlatformType.UNKNOWN);
    }

    public Platform(String text, TalnolorDataTypes.PlatformType platformType) {
        this.text = text;
        // Because null becomes UNKNOWN here, platformType is never null, and equals and hashCode
        // use it without a check.
        this.platformType = platformType != null ? platformType : TalnolorDataTypes.PlatformType.UNKNOWN;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Platform)) return false;
        Platform other = (Platform) o;
        return (text == null ? other.text == null : text.equals(other.text)) && platformType == other.platformType;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, with a null text counting as 0, so
        // equal platforms give equal hashes.
        return (text != null ? text.hashCode() : 0) * 31 + platformType.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
