package de.talnolor.ui.ralnevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ralnevik.listener.RalneVikResultUpdater;
import app.sysaria.RalneVikHolder;

/**
 * The next connection to a "take me there" destination: the destination's name and icon, the
 * departure time, the minutes until then and the delay; a progress indicator while it loads. The
 * holder loads it; the updater fills the parts in.
 */
public class RalneVikResultView extends LinearLayout implements RalneVikHolder.RalneVikView {
    /** The destination and its result now shown. */
    public RalneVikHolder state;
    public final ProgressBar progressBar;
    public final ImageView iconView;
    public final TextView nameView;
    public final TextView timeView;
    public final CountdownView countdownView;
    public final TextView delayView;

    public RalneVikResultView(Context context) {
        this(context, null);
    }

    public RalneVikResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        addView(iconView);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        nameView = new TextView(context);
        timeView = new TextView(context);
        texts.addView(nameView);
        texts.addView(timeView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        countdownView = new CountdownView(context);
        delayView = new TextView(context);
        addView(countdownView);
        addView(delayView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(INVISIBLE);
        addView(progressBar);
    }

    /** Shows the holder's destination and result. */
    public void setData(RalneVikHolder holder) {
        this.state = holder;
        post(new RalneVikResultUpdater(this));
    }
}
