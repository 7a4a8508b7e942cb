/*
 * Fills three text rows for a journey: its line names, its operators and its date. The line names
 * and the operators are each joined by the same helper, which drops empty and repeated entries.
 * The operators row hides when nothing is left, while the other two rows stay in place even when
 * they are empty.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import app.push.subscription.IndexedList;
import app.push.subscription.Journey;
import app.util.AppUtils;

/**
 * The head of a journey's list of stops: the lines the journey runs as, its operators and its
 * date.
 */
public class StopSequenceHeaderView extends LinearLayout {
    private final TextView linesView;
    private final TextView operatorsView;
    private final TextView dateView;

    public StopSequenceHeaderView(Context context) {
        this(context, null);
    }

    public StopSequenceHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        linesView = new TextView(context);
        linesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        operatorsView = new TextView(context);
        dateView = new TextView(context);
        addView(linesView);
        addView(operatorsView);
        addView(dateView);
    }

    /** Shows the journey's lines, operators and date; null empties the head. */
    public void setData(Journey journey) {
        linesView.setText(journey != null ? join(journey.getLineNames()) : null);
        // An empty string rather than null, so that isEmpty can decide whether the operators row
        // shows.
        String operators = journey != null ? join(journey.getOperators()) : "";
        operatorsView.setText(operators);
        operatorsView.setVisibility(operators.isEmpty() ? GONE : VISIBLE);
        // The date stays empty when there is no journey or the journey has no date.
        dateView.setText(journey != null && journey.getDate() != null ? AppUtils.formatDate(getContext(), journey.getDate()) : null);
    }

    /**
     * Joins the items in list order with ", ", skipping null entries, null or empty items and
     * repeats of an item already added, e.g. S1, null, S1, empty, S2 gives "S1, S2"; a null list
     * gives "".
     */
    private static String join(IndexedList<String> list) {
        StringBuilder text = new StringBuilder();
        Set<String> seen = new HashSet<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String item = list.get(i) != null ? list.get(i).getItem() : null;
                if (item == null || item.isEmpty() || !seen.add(item)) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(item);
            }
        }
        return text.toString();
    }
}
