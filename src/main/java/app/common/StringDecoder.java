/*
 * Turns a Base64 string back into UTF-8 text in three byte passes. The first byte is shifted down
 * by 85, each later byte is XORed with the preceding still-encoded byte, and then every byte is
 * shifted down by 3. Null gives null.
 */
package app.common;

import android.util.Base64;

import androidx.annotation.Nullable;

import kotlin.text.Charsets;

public final class StringDecoder {

    @Nullable
    public static final String decodeString(@Nullable String string) {
        if (string == null) {
            return null;
        }

        byte[] str = string.getBytes(Charsets.UTF_8);
        byte[] result = Base64.decode(str, Base64.DEFAULT);

        byte[] decoded = new byte[result.length];
        decoded[0] = (byte) (result[0] - 85);
        int i = result.length - 1;
        if (1 <= i) {
            int i1 = 1;

            do {
                decoded[i1] = (byte) (result[i1] ^ result[i1 - 1]);
            } while (i1++ != i);

        }

        i = decoded.length - 1;
        if (0 <= i) {
            int i1 = 0;
            do {
                decoded[i1] = (byte) (decoded[i1] - 3);
            } while (i1++ != i);
        }

        return new String(decoded, Charsets.UTF_8);
    }
}
