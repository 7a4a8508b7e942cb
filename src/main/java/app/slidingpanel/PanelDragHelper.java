package app.slidingpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

import de.talnolor.slidinguppanel.SlidingUpPanelLayout;

/**
 * Assists with updating the state of a sliding panel in response to touch events
 */
public class PanelDragHelper {

    /**
     * Marker type of the object that is notified about panel drag events
     */
    public interface DragCallback {

    }

    public final int touchSlop;
    public final DragCallback callback;
    public final Interpolator interpolator;
    public long animationStartTime;
    public boolean enabled = true;
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public float slideOffset = 0.0f;
    public int lastY, totalScrollY;
    public PointF initialTouch = new PointF(), lastTouch = new PointF();
    public VelocityTracker velocityTracker = null;
    public boolean isDragging = false;
    public ValueAnimator settleAnimator;

    public PanelDragHelper(Context context, DragCallback callback, Interpolator interpolator) {

        // Touch slop is scaled for screen density. A vertical move must exceed it before a drag
        // starts.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.callback = callback;

        // A null interpolator falls back to the quintic ease-out below.
        if(interpolator == null)
            interpolator = new QuintOutInterpolator();

        this.interpolator = interpolator;

    }

    /**
     * Handles a touch event
     * @param ev The {@link MotionEvent} to handle
     * @return True if the touch event was consumed
     */
    public final boolean handleTouchEvent(MotionEvent ev) {

        switch(ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {

                float rawX = ev.getRawX();
                float rawY = ev.getRawY();
                // The callback must be a SlidingUpPanelLayout.DragHelperCallback. Any other
                // DragCallback throws ClassCastException here and in every method that casts it.
                SlidingUpPanelLayout.DragHelperCallback panelCallback = (SlidingUpPanelLayout.DragHelperCallback) callback;
                int[] location = new int[2];
                View secondaryView = panelCallback.layout.secondaryView;

                // a touch on the secondary view never starts tracking, otherwise the drag view has to be hit
                if (!(secondaryView != null && panelCallback.isViewUnder(secondaryView, rawX, rawY, location))
                        && panelCallback.isViewUnder(panelCallback.layout.dragView, rawX, rawY, location)) {

                    // Only the pointer that went down first is tracked for the rest of the
                    // gesture.
                    activePointerId = ev.getPointerId(0);
                    initialTouch.set(ev.getX(), ev.getY());

                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);

                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Tracking never started because the touch missed the drag view or hit the
                // secondary view, so moves are not consumed.
                if(activePointerId == MotionEvent.INVALID_POINTER_ID)
                    return false;

                velocityTracker.addMovement(ev);

                int activeIndex = ev.findPointerIndex(activePointerId);

                if(isDragging) {

                    // The delta is taken from the previous move, not the initial touch. The
                    // distance covered inside the slop is therefore never applied to the panel.
                    dragBy(ev.getY(activeIndex) - lastTouch.y);
                    lastTouch.set(ev.getX(activeIndex), ev.getY(activeIndex));

                    return true;

                } else {

                    if(Math.abs(ev.getY(activeIndex) - initialTouch.y) > touchSlop) {

                        isDragging = true;
                        if (settleAnimator != null) {
                            settleAnimator.cancel();
                        }
                        ((SlidingUpPanelLayout.DragHelperCallback) callback).onDragStarted();
                        lastTouch.set(ev.getX(activeIndex), ev.getY(activeIndex));

                        return true;

                    }

                }

                break;
            }

            // Lifting the tracked pointer falls through and is handled like ACTION_UP. Lifting any
            // other pointer is ignored.
            case MotionEvent.ACTION_POINTER_UP: {

                if(ev.getPointerId(ev.getActionIndex()) != activePointerId)
                    break;

            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                if(activePointerId == MotionEvent.INVALID_POINTER_ID)
                    return false;

                // This is captured before the state is reset, so the return value reports whether
                // the gesture was a drag.
                boolean wasDragging = isDragging;

                if(isDragging) {

                    // 1000 gives the velocity in pixels per second, which is what isFling is
                    // given.
                    velocityTracker.computeCurrentVelocity(1000);
                    settleAnimator = snapToAnchor(velocityTracker.getYVelocity(activePointerId));

                    if(settleAnimator != null) {
                        settleAnimator.start();
                    }

                    isDragging = false;

                }

                // This must run after the velocity is read, because it recycles the tracker.
                resetTouch();
                return wasDragging;

            }
        }

        return false;

    }

    /**
     * Consumes scroll deltas provided by nested scrolling
     * @param dy The change in y-axis position
     * @param result Consumed distances; the y entry is reduced by the distance the panel moved
     */
    public final void consumeNestedScroll(int dy, int[] result) {
        // movedY is the measured change of the panel top. It is smaller than dy once the offset
        // clamps at 0 or 1, and the unmoved rest stays in result[1].
        int movedY = dragBy(-dy);
        result[1] -= movedY;
        totalScrollY += -movedY;
    }

    /**
     * Drags the panel by the given offset
     * @param deltaY The change in y-axis position
     * @return The number of pixels the top of the panel actually moved
     */
    public final int dragBy(float deltaY) {

        SlidingUpPanelLayout layout = ((SlidingUpPanelLayout.DragHelperCallback) callback).layout;
        int scrollRange = layout.slideRange;
        // Example: offset 0.5, range 400 and deltaY 100 give 0.5 - 100/400 = 0.25. A range of zero
        // or less leaves the offset unchanged.
        float offset = slideOffset + (scrollRange > 0 ? -deltaY / scrollRange : 0);
        // Clamp to [0, 1].
        offset = offset < 0 ? 0 : offset > 1 ? 1 : offset;

        int visibleTop = layout.slideableView.getTop();

        setSlideOffset(offset);

        // The pixel shift is measured rather than derived from deltaY, so clamping and rounding in
        // the layout are included.
        int actualOffset = layout.slideableView.getTop() - visibleTop;
        return actualOffset;

    }

    /**
     * Create an animation that will move the panel to a position at the given slide offset
     * @param slideOffset The slideOffset to animate to
     * @return An animator to animate from the current position to {@code slideOffset}
     */
    public final ValueAnimator animateTo(float slideOffset) {

        // The animation starts from the offset at creation time, not at start().
        ValueAnimator anim = ValueAnimator.ofFloat(this.slideOffset, slideOffset);

        anim.setInterpolator(interpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame goes through setSlideOffset, so layout and slide listeners see each
                // intermediate position.
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((SlidingUpPanelLayout.DragHelperCallback) callback).onPanelSettled(PanelDragHelper.this.slideOffset);
            }
        });

        return anim;

    }

    /**
     * Create an animator that will animate from the current position to a position appropriate for
     * the given velocity such as the next anchor in the movement direction, or the whichever anchor
     * the panel is closest to
     * @param yvel The velocity of the movement
     * @return An animator that will move the panel to the appropriate anchor, or null if the panel
     * is already there
     */
    public final ValueAnimator snapToAnchor(float yvel) {

        SlidingUpPanelLayout.DragHelperCallback panelCallback = (SlidingUpPanelLayout.DragHelperCallback) callback;
        // A negative-velocity fling moves up one step: to 1 from above the anchor, otherwise to
        // the anchor. A positive fling moves down: to 0 from below the anchor, otherwise to the
        // anchor.
        boolean slideAnchor = yvel < 0 && panelCallback.isFling(yvel);
        boolean slideExpand = yvel > 0 && panelCallback.isFling(yvel);
        float anchor = panelCallback.layout.anchorPoint;

        float targetOffset;

        if (slideAnchor) {
            targetOffset = slideOffset > anchor ? 1.0f : anchor;
        } else if (slideExpand) {
            targetOffset = slideOffset < anchor ? 0.0f : anchor;
        } else {
            // Without a fling the nearest of 0, anchor and 1 wins. Example: with anchor 0.5,
            // offset 0.3 goes to the anchor (0.3 is not below 0.2) and offset 0.1 goes to 0.
            float bottomDistance = Math.abs(slideOffset - anchor);
            float topDistance = 1.0f - slideOffset;
            if (slideOffset < bottomDistance) {
                targetOffset = 0.0f;
            } else {
                targetOffset = bottomDistance < topDistance ? anchor : 1.0f;
            }
        }

        // This is an exact float comparison. When no animation is needed, the settled callback is
        // fired here instead of by the animator.
        if(targetOffset == slideOffset) {
            panelCallback.onPanelSettled(slideOffset);
            return null;
        }
        return animateTo(targetOffset);

    }

    /**
     * Move the panel to the given slide offset
     * @param slideOffset The slide offset to move the panel to
     */
    public void setSlideOffset(float slideOffset) {

        this.slideOffset = slideOffset;
        SlidingUpPanelLayout l = ((SlidingUpPanelLayout.DragHelperCallback) callback).layout;
        int mainViewOffset = l.computePanelTopPosition(slideOffset);

        // offsetTopAndBottom is relative, so the current top is subtracted to reach the absolute
        // target.
        l.slideableView.offsetTopAndBottom(mainViewOffset - l.slideableView.getTop());

        int lastTop = l.slideableView.getTop();
        l.onPanelOffsetChanged();
        View panel = l.slideableView;
        // Listeners are called while the list's lock is held. Code that changes the list under the
        // same lock waits until the loop ends.
        synchronized (l.panelSlideListeners) {
            for (SlidingUpPanelLayout.PanelSlideListener listener : l.panelSlideListeners) {
                listener.onPanelSlide(panel, slideOffset);
            }
        }

        SlidingUpPanelLayout.LayoutParams lp = (SlidingUpPanelLayout.LayoutParams) l.mainView.getLayoutParams();
        int expectedMax = l.getHeight() - l.getPaddingBottom() - l.getPaddingTop() - l.panelHeight - l.getExtraPanelHeight();
        // Only when fully collapsed and not overlaying does the main view end at the panel top. A
        // height equal to the full available space is stored as MATCH_PARENT.
        if (Float.compare(slideOffset, 0.0F) <= 0 && !l.overlayContent) {
            lp.height = lastTop - l.getPaddingBottom();

            if (lp.height == expectedMax) {
                lp.height = -1; // MATCH_PARENT
            }

            l.mainView.requestLayout();
        } else if (lp.height != -1 && !l.overlayContent) {
            lp.height = -1; // MATCH_PARENT
            l.mainView.requestLayout();
        }

        if(l.secondaryView != null) {
            // This uses the secondary helper's offset, so moving this panel re-applies the
            // secondary view's own position.
            int anchorOffset = l.computeSecondaryViewTop(l.secondaryDragHelper.slideOffset);
            l.secondaryView.offsetTopAndBottom(anchorOffset - l.secondaryView.getTop());
        }

        l.invalidate();

    }

    /**
     * Resets the state of the touch handling
     */
    public final void resetTouch() {

        activePointerId = MotionEvent.INVALID_POINTER_ID;

        // Can be called repeatedly; the tracker is recycled only once.
        if(velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

    }

    /**
     * Decelerates view animation towards its end using a quintic function
     */
    public static class QuintOutInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            // f(t) = (t - 1)^5 + 1, so f(0) = 0, f(1) = 1 and f(0.5) = 0.96875.
            return ((input - 1f) * (input - 1f) * (input - 1f) * (input - 1f) * (input - 1f) + 1);
        }

    }

}
