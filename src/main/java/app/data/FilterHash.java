package app.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash of a journey filter (type, mode, value, meta, location index): equal filters give
 * equal hashes, so a subscription can tell whether its filters changed.
 */
public final class FilterHash {
    public final String value;

    public FilterHash(String value) {
        this.value = value;
    }

    /** The SHA-1 of the filter text, as hex. */
    public static FilterHash create(String filter) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(filter.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return new FilterHash(hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilterHash && ((FilterHash) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
