package app.ui.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * Lays out and draws a short text as a signet: the text on a filled shape, e.g. a line name on
 * its product colour. The text size follows the surrounding text ({@link #setTextSize}).
 */
public class TextLayout {

    public static final int SHAPE_RECTANGLE = 0;
    public static final int SHAPE_ROUNDED = 1;
    public static final int SHAPE_CIRCLE = 2;

    /** Something drawn after the signet, such as a small marker. */
    public interface Action {
        void draw(Canvas canvas, float left, float top, float height, Paint paint);
    }

    public static class Builder {
        public final Context context;
        /** Colour of the shape behind the text. */
        public int size;
        /** Colour of the text. */
        public int color;
        /** Shape behind the text: SHAPE_RECTANGLE, SHAPE_ROUNDED or SHAPE_CIRCLE. */
        public int style;
        /** Text shown instead of the spanned text, if set. */
        public String text;
        public boolean bold;

        public Builder(Context context) {
            this.context = context;
        }
    }

    public final Builder builder;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float density;

    public TextLayout(Context context, Builder builder) {
        this.builder = builder;
        this.density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(builder.color);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        shapePaint.setColor(builder.size);
        shapePaint.setStyle(Paint.Style.FILL);
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    public float getAscent() {
        return textPaint.ascent();
    }

    public float getDescent() {
        return textPaint.descent();
    }

    public float padding() {
        return textPaint.getTextSize() * 0.3f;
    }

    public CharSequence shownText(CharSequence text) {
        return builder.text != null ? builder.text : text;
    }

    /** Width of the signet for the text from start to end. */
    public float measure(CharSequence text, int start, int end) {
        CharSequence shown = builder.text != null ? builder.text : text.subSequence(start, end);
        return textPaint.measureText(shown, 0, shown.length()) + 2 * padding();
    }

    public void draw(Canvas canvas, CharSequence text, RectF bounds) {
        float radius = bounds.height() / 2;
        switch (builder.style) {
            case SHAPE_CIRCLE:
                canvas.drawRoundRect(bounds, radius, radius, shapePaint);
                break;
            case SHAPE_ROUNDED:
                canvas.drawRoundRect(bounds, 4 * density, 4 * density, shapePaint);
                break;
            default:
                canvas.drawRect(bounds, shapePaint);
                break;
        }
        CharSequence shown = shownText(text);
        float textWidth = textPaint.measureText(shown, 0, shown.length());
        float x = bounds.left + (bounds.width() - textWidth) / 2;
        float y = bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(shown, 0, shown.length(), x, y, textPaint);
    }

    public void drawAction(Canvas canvas, Action action, float left, float top) {
        action.draw(canvas, left, top, textPaint.descent() - textPaint.ascent(), textPaint);
    }
}
