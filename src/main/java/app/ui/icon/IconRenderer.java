/*
 * Draws a signet: a filled rounded or circular shape, an optional border one dp wide and centred
 * bold text. Colours and text size are read from the builder once, when the renderer is made,
 * while the shape is read at each draw. Callers size the bounds with getWidth and getHeight, then
 * pass them to draw.
 */
package app.ui.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.push.subscription.ShapeType;

/**
 * Draws a product signet as a picture (for places that can only show bitmaps, like widgets):
 * the icon name in the foreground colour on a filled shape with a border.
 */
public class IconRenderer {

    public static class Builder {
        public final Context context;
        public int backgroundColor = Color.DKGRAY;
        public int foregroundColor = Color.WHITE;
        public int borderColor = Color.TRANSPARENT;
        public ShapeType iconShape = ShapeType.Rectangle;
        /** Text size in dp. */
        public float textSizeDp = 13;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColors(int backgroundColor, int foregroundColor, int borderColor) {
            this.backgroundColor = backgroundColor;
            this.foregroundColor = foregroundColor;
            this.borderColor = borderColor;
            return this;
        }
    }

    public final Builder builder;
    public final float density;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** A null builder draws with the default colours and shape. */
    public IconRenderer(Context context, Builder builder) {
        this.builder = builder != null ? builder : new Builder(context);
        this.density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(this.builder.foregroundColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(this.builder.textSizeDp * density);
        fillPaint.setColor(this.builder.backgroundColor);
        borderPaint.setColor(this.builder.borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
    }

    public float padding() {
        return 4 * density;
    }

    public float getWidth(String text) {
        float textWidth = text != null ? textPaint.measureText(text) : 0;
        return Math.max(textWidth + 2 * padding(), getHeight());
    }

    public float getHeight() {
        // Only one padding is added here; draw centres the text vertically, so it is split above
        // and below.
        return textPaint.descent() - textPaint.ascent() + padding();
    }

    public void draw(Canvas canvas, String text, RectF bounds) {
        // The circle shape uses half the height as corner radius, which makes the ends fully
        // round; the other shapes get 2dp corners.
        float radius = builder.iconShape == ShapeType.Circle ? bounds.height() / 2 : 2 * density;
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        if (Color.alpha(builder.borderColor) != 0) {
            RectF inner = new RectF(bounds);
            // The inset is half the stroke width, so the stroke, which is centred on the path,
            // stays inside the bounds.
            inner.inset(density / 2, density / 2);
            canvas.drawRoundRect(inner, radius, radius, borderPaint);
        }
        if (text != null) {
            float x = bounds.centerX() - textPaint.measureText(text) / 2;
            float y = bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(text, x, y, textPaint);
        }
    }
}
