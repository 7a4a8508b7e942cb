/*
 * Keeps the caller's text and the icon ids apart and rebuilds the shown text from both whenever
 * either changes. setText stores what callers pass as plainText and calls render. render puts one
 * image span for each icon ahead of that text and hands the result to TextView.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text preceded by a row of small icons (for example the icons of a trip's messages), each icon
 * as large as the text.
 */
public class TextViewWithIcons extends TextView {
    private final List<Integer> iconResIds = new ArrayList<>();
    private CharSequence plainText = "";
    private boolean rendering;

    public TextViewWithIcons(Context context) {
        this(context, null);
    }

    public TextViewWithIcons(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text TextView set from the layout attributes is picked up here, so the first render
        // keeps it after the icons.
        plainText = getText();
    }

    /** Sets the text that follows the icons. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // iconResIds is still null if setText runs from the TextView constructor, because field
        // initialisers run only after super returns; such text goes straight to TextView.
        if (rendering || iconResIds == null) {
            super.setText(text, type);
            return;
        }
        plainText = text != null ? text : "";
        render();
    }

    /** Sets the icons, by drawable resource, in the order shown. */
    public void setIconsByResIds(List<Integer> resIds) {
        iconResIds.clear();
        if (resIds != null) {
            iconResIds.addAll(resIds);
        }
        render();
    }

    private void render() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Icons are squares as wide as the text size in pixels, e.g. a text size of 42 px gives
        // 42x42 icons.
        int size = (int) getTextSize();
        for (Integer resId : iconResIds) {
            if (resId == null || resId == 0) {
                continue;
            }
            Drawable drawable = getContext().getDrawable(resId);
            if (drawable == null) {
                continue;
            }
            drawable.setBounds(0, 0, size, size);
            int start = builder.length();
            // Each icon takes a no-break space carrying its ImageSpan, followed by a plain space.
            // So two icons before "Bus" give seven characters: span, space, span, space, then the
            // word.
            builder.append('\u00a0');
            builder.setSpan(new ImageSpan(drawable), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(' ');
        }
        builder.append(plainText);
        // While the built text is set, the flag makes any setText call pass straight to TextView
        // instead of being taken as new plain text. finally clears it even if setting fails.
        rendering = true;
        try {
            super.setText(builder, BufferType.SPANNABLE);
        } finally {
            rendering = false;
        }
    }
}
