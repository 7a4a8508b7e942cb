/*
 * ImageSpan that draws a resource drawable centred vertically in its line, optionally tinted with
 * the text paint's colour or drawn at a fixed square size. It keeps its drawable behind a weak
 * reference so it can be reloaded after the drawable is collected.
 */
package app.ui.spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class DrawableSpan extends ImageSpan {

    public WeakReference<Drawable> cachedDrawable;
    public boolean tinted = false;
    /**
     * A value of zero or less means the drawable's intrinsic size is used.
     */
    public int fixedSize = -1;

    public DrawableSpan(@NonNull Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    public final Drawable getCachedDrawable() {
        Drawable d = cachedDrawable != null ? cachedDrawable.get() : null;
        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<>(d);
        }
        return d;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, @NonNull Paint paint) {
        Drawable b = getCachedDrawable();
        if (tinted)
            b.setColorFilter(paint.getColor(), PorterDuff.Mode.SRC_IN);
        canvas.save();

        int size = fixedSize > 0 ? fixedSize : b.getIntrinsicHeight();
        // Centres the image in the line box: with top 0, bottom 40 and size 24 this gives 20 + 0 -
        // 12 = 8.
        int transY = ((bottom - top) / 2) + top - (size / 2);
        if (fixedSize > 0) {
            b.setBounds(0, 0, fixedSize, fixedSize);
        } else {
            b.setBounds(0, 0, b.getIntrinsicWidth(), b.getIntrinsicHeight());
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // Copies the paint's own metrics so the span leaves the line height as the text sets
            // it.
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }

        // Without a fixed size, the width is the drawable's current right bound, which draw sets
        // to its intrinsic width.
        return fixedSize > 0 ? fixedSize : getCachedDrawable().getBounds().right;
    }

}
