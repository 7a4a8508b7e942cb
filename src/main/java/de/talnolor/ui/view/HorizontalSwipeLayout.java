/*
 * Reports a sideways fling over the layout to a SwipeListener. The GestureDetector built in the
 * constructor is fed touches both while the layout intercepts and in its own onTouchEvent, but
 * only while a listener is set. A fling counts as a swipe when its horizontal travel beats its
 * vertical travel and is longer than a quarter of the layout's width.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout that reports a horizontal swipe (fling) over its content to a listener, for example
 * to remove the entry it shows.
 */
public class HorizontalSwipeLayout extends FrameLayout {

    /** Told when the content was swiped sideways. */
    public interface SwipeListener {
        void onSwiped(View contentView);
    }

    private SwipeListener swipeListener;
    private final GestureDetector detector;

    public HorizontalSwipeLayout(Context context) {
        this(context, null);
    }

    public HorizontalSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here makes detector.onTouchEvent true for the down event, so
                // onTouchEvent keeps the gesture and receives its later events.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event can be null. With no listener there is nothing to report.
                if (e1 == null || e2 == null || swipeListener == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // For example, with a width of 400 px the limit is 100 px: dx -150 with dy 40 is a
                // swipe, but dx 90 is not.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getWidth() / 4f) {
                    // The listener gets the first child, or the layout itself when it has no
                    // children.
                    swipeListener.onSwiped(getChildCount() > 0 ? getChildAt(0) : HorizontalSwipeLayout.this);
                    return true;
                }
                return false;
            }
        });
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The detector also returns true for ACTION_DOWN because onDown does. Intercepting then
        // would take taps away from the children, so the layout only steals the gesture on a later
        // event. The down event still reaches the detector, so it can match a later fling.
        if (swipeListener != null && detector.onTouchEvent(event) && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached for events the children did not consume, and after an intercept.
        if (swipeListener != null && detector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
