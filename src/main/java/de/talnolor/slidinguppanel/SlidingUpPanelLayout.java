package de.talnolor.slidinguppanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.slidingpanel.PanelDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout with a panel that slides up over (or pushes up) its main content: collapsed, only the
 * panel's top (the panel height) shows at the bottom; anchored, it shows up to the anchor point
 * (a share of its range); expanded, all of it; hidden, none. The user drags the panel by its drag
 * view (the panel itself by default); {@link PanelDragHelper} moves it and settles it at the
 * nearest state. An optional third child (the secondary view) rides on top of the panel.
 *
 * <p>The children: the main content first, the panel second, the secondary view third.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /** Where the panel stands. */
    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    /** Told of the panel's movement and of its state changes. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /** The layout's child parameters. */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Links the drag helper to this layout: where a drag may start, and where the panel settled. */
    public class DragHelperCallback implements PanelDragHelper.DragCallback {
        public final SlidingUpPanelLayout layout = SlidingUpPanelLayout.this;

        /** Whether the screen point lies on the view (its location on screen goes to location). */
        public boolean isViewUnder(View view, float rawX, float rawY, int[] location) {
            if (view == null || view.getVisibility() != VISIBLE) {
                return false;
            }
            view.getLocationOnScreen(location);
            return rawX >= location[0] && rawX < location[0] + view.getWidth()
                    && rawY >= location[1] && rawY < location[1] + view.getHeight();
        }

        public void onDragStarted() {
            setState(PanelState.DRAGGING);
        }

        /** The panel came to rest at the offset: the state follows from it. */
        public void onPanelSettled(float slideOffset) {
            if (slideOffset < 0) {
                setState(PanelState.HIDDEN);
            } else if (slideOffset >= 1f) {
                setState(PanelState.EXPANDED);
            } else if (slideOffset == 0f) {
                setState(PanelState.COLLAPSED);
            } else {
                setState(PanelState.ANCHORED);
            }
        }

        /** Whether a release at the speed (pixels a second) counts as a fling. */
        public boolean isFling(float yVelocity) {
            return Math.abs(yVelocity) > minFlingVelocity;
        }
    }

    /** The main content (first child). */
    public View mainView;
    /** The panel (second child). */
    public View slideableView;
    /** The view riding on the panel (third child), or null. */
    public View secondaryView;
    /** The view a drag starts on; the panel where none was set. */
    public View dragView;
    /** How far the panel moves between collapsed and expanded, in pixels. */
    public int slideRange;
    /** The panel's visible height while collapsed, in pixels. */
    public int panelHeight;
    /** The anchored position, as a share of the range (1: the anchor is the expanded position). */
    public float anchorPoint = 1f;
    /** Whether the panel slides over the content (true) or the content ends above the panel. */
    public boolean overlayContent;
    public final List<PanelSlideListener> panelSlideListeners = new ArrayList<>();
    public final PanelDragHelper dragHelper;
    public final PanelDragHelper secondaryDragHelper;

    private PanelState state = PanelState.COLLAPSED;
    private final float minFlingVelocity;
    private boolean firstLayout = true;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, getResources().getDisplayMetrics());
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        dragHelper = new PanelDragHelper(context, new DragHelperCallback(), null);
        secondaryDragHelper = new PanelDragHelper(context, new DragHelperCallback(), null);
    }

    public PanelState getPanelState() {
        return state;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        synchronized (panelSlideListeners) {
            panelSlideListeners.add(listener);
        }
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setDragView(View view) {
        dragView = view;
    }

    /** Moves the panel to the state, animated once the layout has been laid out. */
    public void setPanelState(PanelState newState) {
        if (newState == null || newState == PanelState.DRAGGING) {
            return;
        }
        float target = offsetFor(newState);
        if (firstLayout || getHeight() == 0) {
            dragHelper.slideOffset = target;
            secondaryDragHelper.slideOffset = target;
            setState(newState);
            requestLayout();
            return;
        }
        if (dragHelper.settleAnimator != null) {
            dragHelper.settleAnimator.cancel();
        }
        if (dragHelper.slideOffset == target) {
            setState(newState);
            return;
        }
        ValueAnimator animator = dragHelper.animateTo(target);
        dragHelper.settleAnimator = animator;
        animator.start();
    }

    private float offsetFor(PanelState panelState) {
        switch (panelState) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return anchorPoint;
            case HIDDEN:
                return slideRange > 0 ? -(float) panelHeight / slideRange : -1f;
            default:
                return 0f;
        }
    }

    private void setState(PanelState newState) {
        if (newState == state) {
            return;
        }
        PanelState previous = state;
        state = newState;
        List<PanelSlideListener> listeners;
        synchronized (panelSlideListeners) {
            listeners = new ArrayList<>(panelSlideListeners);
        }
        for (PanelSlideListener listener : listeners) {
            listener.onPanelStateChanged(slideableView, previous, newState);
        }
    }

    /** The panel's top at the slide offset. */
    public int computePanelTopPosition(float slideOffset) {
        return getMeasuredHeight() - getPaddingBottom() - panelHeight - (int) (slideOffset * slideRange);
    }

    /** The secondary view's top at the slide offset: just above the panel. */
    public int computeSecondaryViewTop(float slideOffset) {
        int height = secondaryView != null ? secondaryView.getMeasuredHeight() : 0;
        return computePanelTopPosition(slideOffset) - height;
    }

    /** The height above the panel that the secondary view takes. */
    public int getExtraPanelHeight() {
        return secondaryView != null && secondaryView.getVisibility() == VISIBLE ? secondaryView.getMeasuredHeight() : 0;
    }

    /** Keeps the secondary view's offset with the panel's after each move. */
    public void onPanelOffsetChanged() {
        secondaryDragHelper.slideOffset = dragHelper.slideOffset;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindChildren();
    }

    private void bindChildren() {
        mainView = getChildCount() > 0 ? getChildAt(0) : null;
        slideableView = getChildCount() > 1 ? getChildAt(1) : null;
        secondaryView = getChildCount() > 2 ? getChildAt(2) : null;
        if (dragView == null) {
            dragView = slideableView;
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        bindChildren();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || state == PanelState.HIDDEN || slideableView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.handleTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || state == PanelState.HIDDEN || slideableView == null) {
            return super.onTouchEvent(ev);
        }
        // a touch above the panel goes on to what lies under the layout (the map under a flyout)
        return dragHelper.handleTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() >= slideableView.getTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        if (mainView != null) {
            int mainHeight = overlayContent ? innerHeight : Math.max(0, innerHeight - panelHeight);
            mainView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY));
        }
        if (slideableView != null) {
            ViewGroup.LayoutParams lp = slideableView.getLayoutParams();
            int panelSpec = lp != null && lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            slideableView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), panelSpec);
            slideRange = Math.max(0, slideableView.getMeasuredHeight() - panelHeight);
        }
        if (secondaryView != null) {
            secondaryView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (firstLayout) {
            dragHelper.slideOffset = offsetFor(state);
            secondaryDragHelper.slideOffset = dragHelper.slideOffset;
        }
        if (mainView != null) {
            mainView.layout(left, top, left + mainView.getMeasuredWidth(), top + mainView.getMeasuredHeight());
        }
        if (slideableView != null) {
            int panelTop = computePanelTopPosition(dragHelper.slideOffset);
            slideableView.layout(left, panelTop, left + slideableView.getMeasuredWidth(), panelTop + slideableView.getMeasuredHeight());
        }
        if (secondaryView != null) {
            int secondaryTop = computeSecondaryViewTop(secondaryDragHelper.slideOffset);
            secondaryView.layout(left, secondaryTop, left + secondaryView.getMeasuredWidth(), secondaryTop + secondaryView.getMeasuredHeight());
        }
        firstLayout = false;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
