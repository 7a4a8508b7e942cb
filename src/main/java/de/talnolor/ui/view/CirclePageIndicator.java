/*
 * Draws one dot for each page of an attached ViewPager, filling the current page's dot and
 * outlining the rest. setViewPager moves the page listener from the old pager to the new one, so
 * only the attached pager moves the filled dot. Measuring and drawing both use the adapter's page
 * count, and each dot takes a step of four radii.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a pager, one a page, the current page's dot filled.
 */
public class CirclePageIndicator extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The dot radius in pixels, converted from 3 dp by screen density; the size and the spacing
     * both follow from it.
     */
    private final float radius;
    private ViewPager viewPager;
    /**
     * Not checked against the page count; a value outside 0 to count-1 leaves every dot outlined.
     */
    private int currentPage;

    /**
     * Kept in a field so that the same instance can later be removed from this pager.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        fillPaint.setColor(0xff757575);
        strokePaint.setColor(0xff757575);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /** Follows the pager's pages; null shows no dots. */
    public void setViewPager(ViewPager pager) {
        // A null pager starts at page 0 and shows no dots, because the page count is then 0.
        setViewPager(pager, pager != null ? pager.getCurrentItem() : 0);
    }

    /** Follows the pager's pages, starting on the given one. */
    public void setViewPager(ViewPager pager, int initialPosition) {
        // Detaches from the previous pager so that its page changes stop moving the dot.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        currentPage = initialPosition;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        // The width depends on the page count, so a new pager needs a new layout pass as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // The count is 0 without a pager or adapter; the measured width is then just the padding.
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // With 5 pages and a radius of 3 px the width is 5 × 12 = 60 px plus padding; the cast
        // drops any fraction.
        int width = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = radius * 4;
        // Centres the row on the whole width. With a width of 100, 5 dots and a step of 12, the
        // first centre is (100 − 60) / 2 + 6 = 26, then 38 up to 74.
        float start = (getWidth() - count * step) / 2f + step / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * step, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }
}
