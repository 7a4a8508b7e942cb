package de.talnolor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small arrow (for example a map's compass needle) drawn pointing up, turned by an orientation
 * in degrees; an active arrow is drawn in the accent colour, an inactive one in grey.
 */
public class ArrowView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean active;
    private float orientation;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    /** Turns the arrow clockwise by the given degrees from pointing up. */
    public void setOrientation(float degrees) {
        this.orientation = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float r = Math.min(w, h) / 2f;
        path.reset();
        path.moveTo(cx, cy - r);
        path.lineTo(cx + r * 0.6f, cy + r);
        path.lineTo(cx, cy + r * 0.5f);
        path.lineTo(cx - r * 0.6f, cy + r);
        path.close();
        paint.setColor(active ? 0xff1976d2 : 0xff9e9e9e);
        canvas.save();
        canvas.rotate(orientation, cx, cy);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
