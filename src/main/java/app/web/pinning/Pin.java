package app.web.pinning;

import java.util.Objects;

/**
 * A pinned public key: the digest algorithm and the Base64 of the key's digest. Pins are equal
 * when both are.
 */
public class Pin {
    public final String digest;
    public final String value;

    public Pin(String digest, String value) {
        this.digest = digest;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pin)) {
            return false;
        }
        Pin other = (Pin) o;
        return Objects.equals(digest, other.digest) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(digest, value);
    }

    @Override
    public String toString() {
        return digest + ":" + value;
    }
}
