package app.common.text;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders names the way the default locale sorts text, so that accents and case do not put a
 * name far from its neighbours. A null name comes before any other.
 */
public class LocaleNameComparator implements Comparator<String> {
    public final Collator collator;

    public LocaleNameComparator() {
        this(Locale.getDefault());
    }

    public LocaleNameComparator(Locale locale) {
        collator = Collator.getInstance(locale);
    }

    @Override
    public int compare(String name1, String name2) {
        if (name1 == null || name2 == null) {
            return name1 == null ? (name2 == null ? 0 : -1) : 1;
        }
        return collator.compare(name1, name2);
    }
}
