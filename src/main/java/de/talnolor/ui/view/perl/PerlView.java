package de.talnolor.ui.view.perl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import de.talnolor.data.TalnolorDataTypes;

/**
 * The route line of a list of stops, one piece a row: a vertical line through the row with a
 * pearl (dot) for the stop in the middle. The part above the pearl and the part below may differ
 * in colour and style (solid or dotted, for walks).
 *
 * <p>The view stands for a stretch of the trip's progress, from its start progress at the top
 * over its centre progress at the pearl to its end progress at the bottom. Where the current
 * progress lies within that stretch, the line is drawn passed up to it, with a marker there.
 * A view whose fixed progress is 0 or more stands for that one point only.
 */
public class PerlView extends View {
    private static final int PASSED_COLOR = 0xff9e9e9e;

    /** A progress this view is pinned to, or -1. */
    public int fixedProgress = -1;
    /** The progress at the top of the view. */
    public int startProgress;
    /** The progress at the bottom of the view. */
    public int endProgress;
    private int centerProgress;
    private int progress = -1;

    private int upperColor = 0xff424242;
    private int lowerColor = 0xff424242;
    private TalnolorDataTypes.LineStyle upperStyle = TalnolorDataTypes.LineStyle.SOLID;
    private TalnolorDataTypes.LineStyle lowerStyle = TalnolorDataTypes.LineStyle.SOLID;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;
    private final float dotRadius;

    public PerlView(Context context) {
        this(context, null);
    }

    public PerlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        dotPaint.setStyle(Paint.Style.FILL);
        setMinimumWidth((int) (dotRadius * 4));
    }

    /** Colours the whole line. */
    public void setColor(int color) {
        upperColor = color;
        lowerColor = color;
        invalidate();
    }

    /** Styles the whole line. */
    public void setLineStyle(TalnolorDataTypes.LineStyle style) {
        upperStyle = style;
        lowerStyle = style;
        invalidate();
    }

    public void setUpperLineColor(int color) {
        upperColor = color;
        invalidate();
    }

    public void setLowerLineColor(int color) {
        lowerColor = color;
        invalidate();
    }

    public void setUpperLineStyle(TalnolorDataTypes.LineStyle style) {
        upperStyle = style;
        invalidate();
    }

    public void setLowerLineStyle(TalnolorDataTypes.LineStyle style) {
        lowerStyle = style;
        invalidate();
    }

    public void setMinProgress(int minProgress) {
        startProgress = minProgress;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        endProgress = maxProgress;
        invalidate();
    }

    /** The progress at the pearl. */
    public void setCenterProgress(int centerProgress) {
        this.centerProgress = centerProgress;
        invalidate();
    }

    /** The trip's current progress (-1: none). */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float passedY = passedY(cy);

        drawSegment(canvas, cx, 0, cy, upperColor, upperStyle, passedY);
        drawSegment(canvas, cx, cy, getHeight(), lowerColor, lowerStyle, passedY);

        dotPaint.setColor(passedY >= cy ? PASSED_COLOR : upperColor);
        canvas.drawCircle(cx, cy, dotRadius, dotPaint);
        dotPaint.setColor(0xffffffff);
        canvas.drawCircle(cx, cy, dotRadius / 2f, dotPaint);

        if (passedY > 0 && passedY < getHeight()) {
            dotPaint.setColor(0xffd32f2f);
            canvas.drawCircle(cx, passedY, dotRadius * 0.75f, dotPaint);
        }
    }

    /**
     * How far down the line is passed: 0 where the progress has not reached the view, the full
     * height where it has passed it, else the point between.
     */
    private float passedY(float cy) {
        if (progress < 0) {
            return 0;
        }
        int start = fixedProgress >= 0 ? fixedProgress : startProgress;
        int end = fixedProgress >= 0 ? fixedProgress : endProgress;
        if (progress <= start) {
            return progress == start && start == end ? cy : 0;
        }
        if (progress >= end) {
            return getHeight();
        }
        if (progress <= centerProgress) {
            return centerProgress == start ? cy : cy * (progress - start) / (float) (centerProgress - start);
        }
        return end == centerProgress ? getHeight() : cy + (getHeight() - cy) * (progress - centerProgress) / (float) (end - centerProgress);
    }

    private void drawSegment(Canvas canvas, float x, float top, float bottom, int color, TalnolorDataTypes.LineStyle style, float passedY) {
        if (bottom <= top) {
            return;
        }
        linePaint.setPathEffect(style == TalnolorDataTypes.LineStyle.DOTTED
                ? new DashPathEffect(new float[]{lineWidth, lineWidth}, 0) : null);
        float split = Math.max(top, Math.min(bottom, passedY));
        if (split > top) {
            linePaint.setColor(PASSED_COLOR);
            canvas.drawLine(x, top, x, split, linePaint);
        }
        if (split < bottom) {
            linePaint.setColor(color);
            canvas.drawLine(x, split, x, bottom, linePaint);
        }
    }
}
