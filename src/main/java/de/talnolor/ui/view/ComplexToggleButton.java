/*
 * A vertical toggle with an image over a text; its own click handler flips the checked state.
 * setChecked is the one place where the state changes: it copies the state to the view's selected
 * state and calls the listener, but only when the value really changes.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A toggle made of an image and a text under it; a tap switches it on or off and tells the
 * listener. A checked toggle shows as selected.
 */
public class ComplexToggleButton extends LinearLayout {

    /** Told when the toggle is switched. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(ComplexToggleButton toggle, boolean isChecked);
    }

    private final ImageView imageView;
    private final TextView textView;
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public ComplexToggleButton(Context context) {
        this(context, null);
    }

    public ComplexToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Another setOnClickListener call from outside replaces this handler, and taps then stop
        // toggling.
        super.setOnClickListener(v -> setChecked(!checked));
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(int resId) {
        textView.setText(resId);
        // Unlike the CharSequence overload, this one always shows the text.
        textView.setVisibility(VISIBLE);
    }

    /** Sets the text; null hides it. */
    public void setText(CharSequence text) {
        textView.setText(text);
        textView.setVisibility(text != null ? VISIBLE : GONE);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so the listener is not called and a
        // listener that sets the same value causes no loop.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // The selected state lets state-list drawables and colours show the checked look.
        setSelected(checked);
        // Called for changes made in code too, not only for taps.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }
}
