/*
 * Draws a filled circle that fills the drawable's bounds, with one bold letter centred on it. Its
 * intrinsic size is 24dp, so a density of 2 gives 48 by 48 pixels. Alpha and colour filter are
 * applied to both paints alike.
 */
package app.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A round message icon with a letter on it, for messages without an icon of their own.
 */
public class LetterIconDrawable extends Drawable {

    public final String letter;
    public final int size;
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterIconDrawable(Context context, String letter, int circleColor, int letterColor) {
        this.letter = letter;
        this.size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        circlePaint.setColor(circleColor);
        letterPaint.setColor(letterColor);
        letterPaint.setTypeface(Typeface.DEFAULT_BOLD);
        letterPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        // The letter scales with the circle: bounds 48 pixels wide give a radius of 24 and a text
        // size of 28.8.
        letterPaint.setTextSize(radius * 1.2f);
        // Puts the middle of the glyph box on the centre: with ascent -22 and descent 6 the shift
        // is +8, so the baseline sits 8 pixels below centre.
        float y = bounds.exactCenterY() - (letterPaint.ascent() + letterPaint.descent()) / 2;
        canvas.drawText(letter, bounds.exactCenterX(), y, letterPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        letterPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        letterPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
