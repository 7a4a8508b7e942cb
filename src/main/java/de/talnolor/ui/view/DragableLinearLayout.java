/*
 * A sheet that moves up and down through its vertical translation. A touch on a handle starts a
 * drag, and the drag follows the finger only after the movement passes the touch slop, kept
 * between the outermost anchors. When the finger lifts, a drag snaps to the nearest anchor and a
 * tap moves on to the next anchor in the list. snapTo is the one place that changes the current
 * anchor, runs the animation and tells the listener. Every change of translation also moves the
 * stickied view.
 */
package de.talnolor.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet the user drags up and down by its handles (for example over a map): it moves by its
 * vertical translation and, let go, snaps to the nearest anchor point (a translation). A view
 * outside the sheet can be made to move with it, and an indicator shows which way the sheet
 * goes next.
 */
public class DragableLinearLayout extends LinearLayout {

    /** Told where the sheet snapped to. */
    public interface OnSnapListener {
        /**
         * Called on every snap, even when the anchor stays the same.
         */
        void onSnapAnchorAccepted(int position);

        void onSnapAnchorChanged(int oldPosition, int newPosition);

        /**
         * Called when a drag ends at the anchor it started from; the snap back then also reports
         * the anchor as accepted.
         */
        void onSnapAnchorRejected(int position);
    }

    /**
     * Translations in pixels, in any order; smaller values are higher up.
     */
    private final List<Float> anchorPoints = new ArrayList<>();
    private final int touchSlop;
    private ImageView expandIndicator;
    private View stickiedView;
    private OnSnapListener onSnapListener;
    /**
     * An index into anchorPoints. It is 0 while the list is empty.
     */
    private int currentAnchor;
    /**
     * The finger position at touch down, in screen coordinates, so that moving the sheet does not
     * shift the reference point.
     */
    private float downRawY;
    private float downTranslation;
    private boolean dragging;
    private ValueAnimator snapAnimator;

    private final View.OnTouchListener handleTouch = (v, event) -> onHandleTouch(event);

    public DragableLinearLayout(Context context) {
        this(context, null);
    }

    public DragableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setExpandIndicator(ImageView indicator) {
        this.expandIndicator = indicator;
        updateIndicator();
    }

    /** The views by which the sheet is dragged. */
    public void setMoveHandles(List<View> handles) {
        for (View handle : handles) {
            handle.setOnTouchListener(handleTouch);
        }
    }

    /** The translations the sheet snaps to. */
    public void setAnchorPoints(List<Float> points) {
        // The current anchor is set to the one nearest the sheet's present place, without moving
        // the sheet; with an empty list it becomes 0.
        anchorPoints.clear();
        anchorPoints.addAll(points);
        currentAnchor = nearestAnchor(getTranslationY());
    }

    /** A view that moves along with the sheet. */
    public void setStickiedView(View view) {
        this.stickiedView = view;
        updateStickied();
    }

    public void setOnSnapListener(OnSnapListener listener) {
        this.onSnapListener = listener;
    }

    /** Takes the anchor nearest to the sheet's place as the current one. */
    public void refreshLayout() {
        currentAnchor = nearestAnchor(getTranslationY());
        updateStickied();
        updateIndicator();
    }

    /** Moves the sheet to the highest anchor (expanded) or the lowest. */
    public void setExpanded(boolean expanded) {
        // Picks the smallest translation (the top) when expanding and the largest when collapsing;
        // on a tie the earlier index wins.
        if (anchorPoints.isEmpty()) {
            return;
        }
        int target = 0;
        for (int i = 1; i < anchorPoints.size(); i++) {
            boolean better = expanded ? anchorPoints.get(i) < anchorPoints.get(target) : anchorPoints.get(i) > anchorPoints.get(target);
            if (better) {
                target = i;
            }
        }
        snapTo(target);
    }

    @Override
    public void setTranslationY(float translationY) {
        // Drags and animation frames both pass through here, so the stickied view follows every
        // move.
        super.setTranslationY(translationY);
        updateStickied();
    }

    private boolean onHandleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during a snap stops the sheet where it is, and the drag starts from
                // there.
                if (snapAnimator != null) {
                    snapAnimator.cancel();
                }
                downRawY = event.getRawY();
                downTranslation = getTranslationY();
                dragging = false;
                // Returning true on touch down keeps the rest of the gesture coming to this
                // handle.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getRawY() - downRawY;
                // Under the slop nothing moves. After that, dy is still measured from the down
                // point, so the slop distance is applied at once.
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setTranslationY(clamp(downTranslation + dy));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int target = nearestAnchor(getTranslationY());
                    if (target == currentAnchor && onSnapListener != null) {
                        onSnapListener.onSnapAnchorRejected(target);
                    }
                    snapTo(target);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !anchorPoints.isEmpty()) {
                    snapTo((currentAnchor + 1) % anchorPoints.size());
                }
                return true;
            default:
                return false;
        }
    }

    private void snapTo(int index) {
        if (index < 0 || index >= anchorPoints.size()) {
            return;
        }
        // The current anchor changes before the animation runs, so updateIndicator and the
        // listeners see the target. The listeners are told when the snap starts, not when it ends.
        int previous = currentAnchor;
        currentAnchor = index;
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        // Animates from the present translation, which may be in the middle of a drag or an
        // earlier snap.
        ValueAnimator animator = ValueAnimator.ofFloat(getTranslationY(), anchorPoints.get(index));
        animator.addUpdateListener(a -> setTranslationY((Float) a.getAnimatedValue()));
        snapAnimator = animator;
        animator.start();
        updateIndicator();
        if (onSnapListener != null) {
            if (previous != index) {
                onSnapListener.onSnapAnchorChanged(previous, index);
            }
            onSnapListener.onSnapAnchorAccepted(index);
        }
    }

    private float clamp(float translation) {
        if (anchorPoints.isEmpty()) {
            return translation;
        }
        // Bounds the value to the lowest and highest anchor. With anchors 0 and 800, -50 becomes 0
        // and 900 becomes 800.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (float point : anchorPoints) {
            min = Math.min(min, point);
            max = Math.max(max, point);
        }
        return Math.max(min, Math.min(max, translation));
    }

    private int nearestAnchor(float translation) {
        // Returns 0 for an empty list; on equal distances the lower index wins.
        int best = 0;
        for (int i = 1; i < anchorPoints.size(); i++) {
            if (Math.abs(anchorPoints.get(i) - translation) < Math.abs(anchorPoints.get(best) - translation)) {
                best = i;
            }
        }
        return best;
    }

    private void updateStickied() {
        if (stickiedView != null) {
            // clamp(Float.MAX_VALUE) gives the largest anchor, so the stickied view sits at 0 when
            // the sheet is lowest and rises with it. With anchors 0, 400 and 800 and the sheet at
            // 400, it gets -400.
            stickiedView.setTranslationY(getTranslationY() - (anchorPoints.isEmpty() ? 0 : clamp(Float.MAX_VALUE)));
        }
    }

    private void updateIndicator() {
        if (expandIndicator == null || anchorPoints.isEmpty()) {
            return;
        }
        // clamp(-Float.MAX_VALUE) gives the smallest anchor; at the top the indicator is turned by
        // 180 degrees.
        boolean atTop = anchorPoints.get(currentAnchor) <= clamp(-Float.MAX_VALUE);
        expandIndicator.setRotation(atTop ? 180f : 0f);
    }
}
