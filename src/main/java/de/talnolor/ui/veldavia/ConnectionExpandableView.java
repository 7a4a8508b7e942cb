package de.talnolor.ui.veldavia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header of an expandable group of connections: the group's title and, on the right, the
 * button that opens or closes the group (described for screen readers by what it does next).
 */
public class ConnectionExpandableView extends LinearLayout {
    private final TextView titleView;
    private final ImageButton rightCommandButton;

    public ConnectionExpandableView(Context context) {
        this(context, null);
    }

    public ConnectionExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        rightCommandButton = new ImageButton(context);
        rightCommandButton.setImageResource(android.R.drawable.arrow_down_float);
        rightCommandButton.setBackground(null);
        addView(rightCommandButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setRightCommandButtonDescription(CharSequence description) {
        rightCommandButton.setContentDescription(description);
    }

    /** Handles taps on the button and on the whole header. */
    public void setRightCommandButtonListener(View.OnClickListener listener) {
        rightCommandButton.setOnClickListener(listener);
        setOnClickListener(listener);
    }
}
