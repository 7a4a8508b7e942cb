/*
 * Pairs a seek bar with a header row that holds a title and a value text. The caller owns the
 * value text: moving or setting the bar does not change it, so it has to be set with setValueText.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar with a title above it and the current value as text beside the title.
 */
public class DetailedSeekBar extends LinearLayout {
    /**
     * Public so callers can set the range and listen for changes on the bar itself.
     */
    public final SeekBar seekBarView;
    private final TextView titleView;
    private final TextView valueView;

    public DetailedSeekBar(Context context) {
        this(context, null);
    }

    public DetailedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12 dp of padding on all sides, converted to pixels for this screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        titleView = new TextView(context);
        valueView = new TextView(context);
        // The title has a width of 0 and a weight of 1, so it fills the row and pushes the value
        // text to the right end.
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBarView = new SeekBar(context);
        addView(seekBarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setValueText(CharSequence text) {
        valueView.setText(text);
    }

    /**
     * Moves only the bar; the value text stays as it was.
     */
    public void setProgress(int progress) {
        seekBarView.setProgress(progress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Turning a layout on or off does not pass the change to its children, so the bar is
        // switched by hand.
        super.setEnabled(enabled);
        seekBarView.setEnabled(enabled);
    }
}
