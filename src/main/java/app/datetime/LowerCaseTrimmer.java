/*
 * Kotlin function object that normalizes a string by lowercasing it with the root locale and
 * trimming surrounding whitespace; one shared instance is kept in INSTANCE.
 */
package app.datetime;

import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class LowerCaseTrimmer extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    public static final LowerCaseTrimmer INSTANCE = new LowerCaseTrimmer();

    public LowerCaseTrimmer() {
        // Arity 1, matching Function1.
        super(1);
    }

    @Override
    public CharSequence invoke(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        // Locale.ROOT keeps the result independent of the device language; a Turkish locale, for
        // example, would lowercase "I" to a dotless i.
        Locale locale = Locale.ROOT;
        Intrinsics.checkNotNullExpressionValue(locale, "Locale.ROOT");
        String lowerCase = str.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.String).toLowerCase(locale)");
        // Example: "  Berlin " becomes "berlin".
        return StringsKt.trim(lowerCase).toString();
    }
}
