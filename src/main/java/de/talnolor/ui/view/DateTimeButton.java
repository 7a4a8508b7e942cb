package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button that shows a chosen date or time and opens its picker when tapped.
 */
public class DateTimeButton extends Button {

    public DateTimeButton(Context context) {
        this(context, null);
    }

    public DateTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
    }
}
