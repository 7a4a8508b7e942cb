/*
 * ReplacementSpan that draws the text it covers through a TextLayout sized from the paint. An
 * optional action is drawn at the top-right corner of the drawn area.
 */
package app.ui.spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

import app.ui.text.TextLayout;

public class TextLayoutSpan extends ReplacementSpan {

    public final TextLayout textLayout;
    public final TextLayout.Action action;

    /**
     * Reused on each draw to hold the area from x to x plus the measured width, and from the top
     * to the bottom of the line.
     */
    public final RectF bounds = new RectF();

    public TextLayoutSpan(Context context, int size, int color, int style, String title, boolean bold) {
        TextLayout.Builder builder = new TextLayout.Builder(context);
        builder.size = size;
        builder.color = color;
        builder.style = style;
        builder.text = title;
        builder.bold = bold;
        textLayout = new TextLayout(context, builder);
        // A span built with this constructor never draws an action.
        action = null;
    }

    public TextLayoutSpan(Context context, TextLayout.Builder builder, TextLayout.Action action) {
        this.textLayout = new TextLayout(context, builder);
        this.action = action;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        final CharSequence widgetText = text.subSequence(start, end);
        // Measures the full text range the same way getSize does, so the drawn area matches the
        // space reserved for it.
        float width = textLayout.measure(text, start, end);

        bounds.set(x, top, x + width, bottom);

        textLayout.draw(canvas, widgetText, bounds);

        if(action != null) {
            textLayout.drawAction(canvas, action, bounds.right, bounds.top);
        }
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Takes the paint's text size before measuring, so the ascent, descent and width below
        // match the text around the span.
        textLayout.setTextSize(paint.getTextSize());
        if (fm != null) {
            // With an ascent of -12.4 and a descent of 3.6 this gives ascent and top -12, descent
            // and bottom round(3.6) = 4.
            final int height = Math.round(-textLayout.getAscent());
            fm.ascent = -height;
            fm.top = -height;
            fm.descent = Math.round(textLayout.getDescent());
            fm.bottom = fm.descent;
        }
        return Math.round(textLayout.measure(text, start, end));
    }
}
