package de.talnolor.ui.ralnevik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The minutes until a departure: the number in the middle and a ring filled by value of max
 * (a full ring at max). Negative values (already gone) show the number and an empty ring.
 */
public class CountdownView extends TextView {
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public int value;
    public int max = 60;

    public CountdownView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
    }

    public void setValues(int value, int max) {
        this.value = value;
        this.max = max;
        setText(String.valueOf(value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (max > 0 && value > 0) {
            float inset = ringPaint.getStrokeWidth();
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            ringPaint.setColor(getCurrentTextColor());
            canvas.drawArc(bounds, -90, 360f * Math.min(value, max) / max, false, ringPaint);
        }
    }
}
