package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * What a list shows instead of its rows: a progress indicator while they load, else a message
 * (for example "nothing found").
 */
public class EmptyAdapterView extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView textView;

    public EmptyAdapterView(Context context) {
        this(context, null);
    }

    public EmptyAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 16 dp of padding on all sides, converted to pixels.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts with the message showing and the progress bar gone.
        setProgressMode(false);
    }

    public void setText(CharSequence text) {
        // Changes only the text, not which of the two is showing.
        textView.setText(text);
    }

    /** Shows the progress indicator (true) or the message (false). */
    public void setProgressMode(boolean progress) {
        // GONE rather than INVISIBLE, so the hidden one takes no room and the one showing is
        // centred alone.
        progressBar.setVisibility(progress ? VISIBLE : GONE);
        textView.setVisibility(progress ? GONE : VISIBLE);
    }
}
