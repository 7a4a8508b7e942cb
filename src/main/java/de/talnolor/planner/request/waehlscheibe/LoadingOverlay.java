/*
 * Full-size overlay that inflates its loading layout into itself when constructed and lets callers
 * change the text shown by that layout's loading text view.
 */
package de.talnolor.planner.request.waehlscheibe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.common.ViewUtilsKt;

import de.talnolor.android.R;

/**
 * Loading screen
 */
public class LoadingOverlay extends FrameLayout {

    public LoadingOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inf = LayoutInflater.from(getContext());
        // Passing true attaches the inflated layout's root as a child of this FrameLayout, so the
        // overlay needs no addView call.
        inf.inflate(R.layout.haf_overlay_loading, this, true);
    }

    public void setText(String text) {
        // The text view is looked up on each call instead of being cached, and findViewById yields
        // null when the inflated layout lacks that id.
        TextView textView = findViewById(de.talnolor.common.R.id.overlay_loading_text);
        ViewUtilsKt.setTextIfPresent(textView, text);
    }
}
