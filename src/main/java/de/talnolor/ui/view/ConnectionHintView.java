package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.push.subscription.TalnolorDateTime;
import app.util.AppUtils;

/**
 * A hint above a list of connections: a date (for example the searched day) and a text about it
 * (for example "no connections on the date of the search").
 */
public class ConnectionHintView extends LinearLayout {
    private final TextView dateView;
    private final TextView hintView;

    public ConnectionHintView(Context context) {
        this(context, null);
    }

    public ConnectionHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        dateView = new TextView(context);
        hintView = new TextView(context);
        addView(dateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the date; null hides it. */
    public void setDateText(TalnolorDateTime date) {
        dateView.setText(date != null ? AppUtils.formatDate(getContext(), date) : null);
        dateView.setVisibility(date != null ? VISIBLE : GONE);
    }

    public void setHintText(int resId) {
        hintView.setText(resId);
    }
}
