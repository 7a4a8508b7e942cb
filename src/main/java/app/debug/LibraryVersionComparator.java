package app.debug;

import android.text.SpannableStringBuilder;

import app.util.AppUtils;

import java.util.Comparator;

/**
 * A sort comparator for the library version entries by comparing their label strings.
 *
 * @param <T> the type of the compared entries
 */
public final class LibraryVersionComparator<T> implements Comparator<T> {
	@Override
	public final int compare(T a, T b) {
		// Both entries must be SpannableStringBuilder or the cast throws; ordering uses plain text
		// only and ignores spans.
		return AppUtils.nullSafeCompare(((SpannableStringBuilder) a).toString(),
				((SpannableStringBuilder) b).toString());
	}
}
