package de.talnolor.ui.planner.matrix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.connection.matrix.MatrixColumn;
import app.connection.matrix.MatrixItem;
import app.planner.model.RectFEvaluator;
import app.planner.model.RectUpdateListener;

import de.talnolor.common.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The trips of a search as a matrix: one column a trip, time running down, each section a bar
 * from its departure to its arrival in the product's colour with the product's name; under each
 * column the trip's duration, changes and price. The viewport (x in columns, y in minutes from the
 * search date) is dragged with the finger; a tap on a column, or on the "earlier" or "later" cell
 * before the first or after the last column, is told to the listeners.
 */
public class MatrixView extends View {

    /** Told of the trip tapped. */
    public interface Listener {
        void onColumnTapped(int column);
    }

    /** Told of a tap on the "earlier" cell. */
    public interface ClickBinder {
        void onEarlierTapped();
    }

    /** Told of a tap on the "later" cell. */
    public interface ActionBinder {
        void onLaterTapped();
    }

    private static final int DEFAULT_VISIBLE_COLUMNS = 4;
    private static final int DEFAULT_VISIBLE_MINUTES = 180;

    public final List<MatrixColumn> columns = new ArrayList<>();
    /** The part of the content shown: x in columns, y in minutes from the search date. */
    public final RectF viewport = new RectF(0, -30, DEFAULT_VISIBLE_COLUMNS, DEFAULT_VISIBLE_MINUTES - 30);
    /** The rect the scroll animation moves: the viewport itself. */
    public final RectF animatedRect = viewport;
    /** The pixels the columns are drawn in. */
    public final Rect contentRect = new Rect();
    /** Where the trips start, in pixels from the content's left (the "earlier" cell's width when shown). */
    public float horizontalOffset;

    public Calendar searchDate = Calendar.getInstance();
    public Calendar currentTime;
    public boolean loading;
    public boolean error;
    public String errorText;
    public boolean earlierVisible;
    public boolean laterVisible;

    public Listener columnTapListener;
    public ClickBinder earlierTapListener;
    public ActionBinder laterTapListener;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final float density;
    private final GestureDetector gestureDetector;
    private ValueAnimator scrollAnimator;

    public MatrixView(Context context) {
        this(context, null);
    }

    public MatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.DKGRAY);
        linePaint.setColor(Color.LTGRAY);
        setHorizontalScrollBarEnabled(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopScroll();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (contentRect.width() == 0 || contentRect.height() == 0) {
                    return false;
                }
                moveViewport(viewport.left + distanceX * viewport.width() / contentRect.width(),
                        viewport.bottom + distanceY * viewport.height() / contentRect.height());
                constrainViewport();
                updateScrollbars();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onTap(e.getX());
            }
        });
    }

    public void setOnColumnTapListener(Listener listener) {
        columnTapListener = listener;
    }

    public void setOnEarlierTapListener(ClickBinder listener) {
        earlierTapListener = listener;
    }

    public void setOnLaterTapListener(ActionBinder listener) {
        laterTapListener = listener;
    }

    public void setVisibilityEarlier(boolean visible) {
        earlierVisible = visible;
        refresh();
    }

    public void setVisibilityLater(boolean visible) {
        laterVisible = visible;
        refresh();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        invalidate();
    }

    public void showError(boolean error) {
        this.error = error;
        invalidate();
    }

    public void setErrorText(CharSequence text) {
        errorText = text != null ? text.toString() : null;
        invalidate();
    }

    /** The day the times are counted from. */
    public void setSearchDate(Calendar date) {
        searchDate = (Calendar) date.clone();
        searchDate.set(Calendar.HOUR_OF_DAY, 0);
        searchDate.set(Calendar.MINUTE, 0);
        searchDate.set(Calendar.SECOND, 0);
        searchDate.set(Calendar.MILLISECOND, 0);
    }

    public void setCurrentTime(Calendar time) {
        currentTime = time;
        invalidate();
    }

    /** Shows these trips, the viewport back at the first one. */
    public void setMatrixConnections(ArrayList<MatrixColumn> data) {
        columns.clear();
        columns.addAll(data);
        moveViewport(0, viewport.bottom);
        refresh();
    }

    /**
     * Shows these trips; with addedAtStart set the trips came in before the ones shown, and the
     * viewport moves along so the same trips stay in view.
     */
    public void setMatrixConnections(ArrayList<MatrixColumn> data, boolean addedAtStart) {
        int added = data.size() - columns.size();
        columns.clear();
        columns.addAll(data);
        if (addedAtStart && added > 0) {
            moveViewport(viewport.left + added, viewport.bottom);
        }
        refresh();
    }

    /** The y of a time: minutes from the search date. */
    public int getYForTime(long millis) {
        return (int) ((millis - searchDate.getTimeInMillis()) / 60000L);
    }

    /** The space kept above and below a span of times from top to bottom. */
    public float getVerticalPadding(int top, int bottom) {
        return Math.max(10, (bottom - top) * 0.1f);
    }

    /** Moves the viewport, keeping its size, to the given left and bottom. */
    public void moveViewport(float left, float bottom) {
        float width = viewport.width();
        float height = viewport.height();
        viewport.set(left, bottom - height, left + width, bottom);
    }

    /** Keeps the viewport within the columns (and the cells beside them) and the times of the trips. */
    public void constrainViewport() {
        float minX = earlierVisible ? -1 : 0;
        float maxX = Math.max(columns.size() + (laterVisible ? 1 : 0), minX + 1);
        float width = Math.min(viewport.width(), maxX - minX);
        if (width <= 0) {
            width = 1;
        }
        float left = Math.max(minX, Math.min(viewport.left, maxX - width));
        viewport.left = left;
        viewport.right = left + width;
        if (viewport.height() < 30) {
            viewport.bottom = viewport.top + 30;
        }
        horizontalOffset = earlierVisible && viewport.width() > 0 ? contentRect.width() / viewport.width() : 0;
    }

    public void updateScrollbars() {
        awakenScrollBars();
    }

    /** Stops a running scroll. */
    public void stopScroll() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    /** Scrolls (in duration ms) so that the column is in view. */
    public void scrollToColumn(int column, int duration) {
        stopScroll();
        RectF target = new RectF(viewport);
        if (column < viewport.left) {
            target.offset(column - viewport.left, 0);
        } else if (column + 1 > viewport.right) {
            target.offset(column + 1 - viewport.right, 0);
        } else {
            return;
        }
        scrollAnimator = ValueAnimator.ofObject(new RectFEvaluator(this), new RectF(viewport), target);
        scrollAnimator.setDuration(duration);
        scrollAnimator.addUpdateListener(new RectUpdateListener(this));
        scrollAnimator.start();
    }

    /** Fits the viewport anew and draws again. */
    public void refresh() {
        constrainViewport();
        invalidate();
    }

    private boolean onTap(float x) {
        if (contentRect.width() == 0 || x < contentRect.left) {
            return false;
        }
        int column = (int) Math.floor(viewport.left + (x - contentRect.left) * viewport.width() / contentRect.width());
        if (column == -1 && earlierVisible && earlierTapListener != null) {
            earlierTapListener.onEarlierTapped();
            return true;
        }
        if (column == columns.size() && laterVisible && laterTapListener != null) {
            laterTapListener.onLaterTapped();
            return true;
        }
        if (column >= 0 && column < columns.size() && columnTapListener != null) {
            columnTapListener.onColumnTapped(column);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float lineHeight = textPaint.getTextSize() * 1.3f;
        contentRect.set((int) (40 * density) + getPaddingLeft(), getPaddingTop(), w - getPaddingRight(),
                (int) (h - getPaddingBottom() - 3 * lineHeight));
        refresh();
    }

    private float xOf(float column) {
        return contentRect.left + (column - viewport.left) * contentRect.width() / viewport.width();
    }

    private float yOf(float minute) {
        return contentRect.top + (minute - viewport.top) * contentRect.height() / viewport.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentRect.width() <= 0 || contentRect.height() <= 0 || viewport.width() <= 0 || viewport.height() <= 0) {
            return;
        }
        // the hours on the left
        for (int minute = (int) Math.ceil(viewport.top / 60f) * 60; minute <= viewport.bottom; minute += 60) {
            float y = yOf(minute);
            canvas.drawLine(contentRect.left, y, contentRect.right, y, linePaint);
            int hour = ((minute / 60) % 24 + 24) % 24;
            canvas.drawText(String.format(Locale.ROOT, "%02d:00", hour), getPaddingLeft(), y + textPaint.getTextSize() / 3, textPaint);
        }
        float columnWidth = contentRect.width() / viewport.width();
        float gap = 4 * density;
        canvas.save();
        canvas.clipRect(contentRect.left, contentRect.top, contentRect.right, getHeight());
        for (int i = 0; i < columns.size(); i++) {
            float left = xOf(i);
            if (left + columnWidth < contentRect.left || left > contentRect.right) {
                continue;
            }
            MatrixColumn column = columns.get(i);
            canvas.save();
            canvas.clipRect(left, contentRect.top, left + columnWidth, contentRect.bottom);
            for (MatrixItem item : column.items) {
                float top = yOf(getYForTime(item.departureTime));
                float bottom = Math.max(yOf(getYForTime(item.arrivalTime)), top + 2 * density);
                barPaint.setColor(item.color != 0 ? item.color : Color.GRAY);
                canvas.drawRect(left + gap, top, left + columnWidth - gap, bottom, barPaint);
                float textTop = top;
                if (item.icon != null && bottom - top > item.icon.getHeight()) {
                    canvas.drawBitmap(item.icon, left + gap * 2, top + gap / 2, null);
                    textTop += item.icon.getHeight();
                }
                if (item.productName != null && bottom - textTop > textPaint.getTextSize()) {
                    textPaint.setColor(Color.WHITE);
                    canvas.drawText(item.productName, left + gap * 2, textTop + textPaint.getTextSize(), textPaint);
                    textPaint.setColor(Color.DKGRAY);
                }
            }
            canvas.restore();
            float lineHeight = textPaint.getTextSize() * 1.3f;
            float y = contentRect.bottom + lineHeight;
            for (String text : new String[]{column.duration, column.changes, column.tariff}) {
                if (text != null) {
                    canvas.drawText(text, left + gap, y, textPaint);
                }
                y += lineHeight;
            }
        }
        float middle = (contentRect.top + contentRect.bottom) / 2f;
        if (earlierVisible) {
            canvas.drawText(getContext().getString(R.string.haf_matrix_earlier), xOf(-1) + gap, middle, textPaint);
        }
        if (laterVisible) {
            canvas.drawText(getContext().getString(R.string.haf_matrix_later), xOf(columns.size()) + gap, middle, textPaint);
        }
        canvas.restore();
        if (currentTime != null) {
            float y = yOf(getYForTime(currentTime.getTimeInMillis()));
            if (y >= contentRect.top && y <= contentRect.bottom) {
                barPaint.setColor(Color.RED);
                canvas.drawRect(contentRect.left, y - density / 2, contentRect.right, y + density / 2, barPaint);
            }
        }
        if (error && errorText != null) {
            canvas.drawText(errorText, contentRect.left + gap, middle, textPaint);
        }
        if (loading) {
            barPaint.setColor(0x40FFFFFF);
            canvas.drawRect(contentRect, barPaint);
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return Math.max(1, columns.size() + (earlierVisible ? 1 : 0) + (laterVisible ? 1 : 0)) * 100;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return (int) ((viewport.left + (earlierVisible ? 1 : 0)) * 100);
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return (int) (viewport.width() * 100);
    }
}
