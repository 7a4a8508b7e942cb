package app.datetime;

import java.util.Locale;

import l.n.a.Function1;
import l.n.b.Intrinsics;
import l.n.b.Lambda;
import l.r.StringsKt;

/**
 * Function used as a key normaliser for strings.
 */
public final class LowerCaseTrimmer extends Lambda implements Function1<String, CharSequence> {
    public static final LowerCaseTrimmer INSTANCE = new LowerCaseTrimmer();

    public LowerCaseTrimmer() {
        super(1);
    }

    @Override
    public CharSequence invoke(String str) {
        Intrinsics.d(str, "it");
        Locale locale = Locale.ROOT;
        Intrinsics.c(locale, "Locale.ROOT");
        // Locale.ROOT keeps the result the same on every device locale. Under Turkish rules, for
        // example, "I" would become a dotless i.
        String lowerCase = str.toLowerCase(locale);
        Intrinsics.c(lowerCase, "(this as java.lang.String).toLowerCase(locale)");
        return StringsKt.s(lowerCase).toString();
    }
}
