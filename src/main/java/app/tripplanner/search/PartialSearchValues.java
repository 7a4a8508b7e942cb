/*
 * Loads the partial-search values from an integer array resource and formats one label per value
 * with haf_partialsearch_time_format. It also derives the last valid index and reads a default
 * index from an integer resource. Everything is computed once in the constructor; the getters
 * return the stored arrays themselves.
 */
package app.tripplanner.search;

import android.content.Context;

import de.talnolor.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class PartialSearchValues {
    public final int maxIndex;
    public final String[] labels;
    public final int[] values;
    public final int defaultIndex;
    public final Context context;

    public PartialSearchValues(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;

        int[] partialSearchValues =
                this.context.getResources().getIntArray(R.array.haf_partialsearch_values);
        Intrinsics.checkNotNullExpressionValue(partialSearchValues,
                "context.resources.getInt\u2026haf_partialsearch_values)");
        this.values = partialSearchValues;

        // labels is parallel to values: labels[i] is values[i] formatted into the time format
        // string.
        String[] labels = new String[values.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = this.context.getString(de.talnolor.common.R.string.haf_partialsearch_time_format,
                    values[i]);
        }
        this.labels = labels;

        // Example: three values give maxIndex 2; an empty array gives -1.
        this.maxIndex = values.length - 1;

        // The default index is taken from the resource as is, without clamping to 0..maxIndex.
        this.defaultIndex = context.getResources().getInteger(R.integer.haf_partial_search_default_index);
    }

    public final int getDefaultIndex() {
        return defaultIndex;
    }

    public final int getMaxIndex() {
        return maxIndex;
    }

    public final String[] getLabels() {
        return labels;
    }

    public final int[] getValues() {
        return values;
    }
}
