package app.core.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of texts, as lower-case hex strings.
 */
public final class EncryptionUtils {

    private EncryptionUtils() {
    }

    /**
     * The digest of the text's bytes in the given charset with the given algorithm, e.g. "SHA-1".
     *
     * @throws IllegalArgumentException for an unknown algorithm or charset
     */
    public static String sha(String algorithm, String text, String charset) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return toHex(digest.digest(text.getBytes(charset)));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The MD5 digest of the text's UTF-8 bytes.
     */
    public static String md5(String text) {
        return sha("MD5", text, "UTF-8");
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
