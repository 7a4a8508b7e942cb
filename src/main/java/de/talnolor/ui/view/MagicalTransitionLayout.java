package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds two layouts of the same content, its first child (LAYOUT_ONE) and its second
 * (LAYOUT_TWO), and shows one of them at a time, stacked like a FrameLayout. Switching fades the
 * shown layout out and the other in; a view of the new layout that carries a tag starts where the
 * view with the same tag stood in the old layout and moves to its own place.
 */
public class MagicalTransitionLayout extends FrameLayout {

    public static final int LAYOUT_ONE = 0;
    public static final int LAYOUT_TWO = 1;

    /** Length of the switch between the layouts, in milliseconds. */
    public static final long TRANSITION_DURATION = 300;

    /** The layout shown, LAYOUT_ONE or LAYOUT_TWO. */
    public int currentLayout = LAYOUT_ONE;

    public MagicalTransitionLayout(Context context) {
        super(context);
    }

    public MagicalTransitionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicalTransitionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the current layout takes part in measuring and drawing.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == currentLayout ? VISIBLE : GONE);
        }
    }

    /** The child that holds the given layout, LAYOUT_ONE or LAYOUT_TWO. */
    public View getLayout(int layout) {
        return getChildAt(layout);
    }

    /**
     * Shows the given layout. With animate, and once this layout has been laid out, the switch is
     * animated; otherwise the layouts are swapped at once.
     */
    public void showLayout(int layout, boolean animate) {
        if (layout == currentLayout) {
            return;
        }
        final View from = getLayout(currentLayout);
        final View to = getLayout(layout);
        currentLayout = layout;
        if (from == null || to == null) {
            if (to != null) {
                to.setVisibility(VISIBLE);
            }
            if (from != null) {
                from.setVisibility(GONE);
            }
            return;
        }
        from.animate().cancel();
        to.animate().cancel();
        if (!animate || !isLaidOut() || from.getVisibility() != VISIBLE) {
            from.setVisibility(GONE);
            from.setAlpha(1f);
            to.setVisibility(VISIBLE);
            to.setAlpha(1f);
            return;
        }

        // Where the tagged views of the old layout stand, relative to this layout.
        final Map<Object, Integer> oldTops = new HashMap<>();
        collectTops(from, oldTops);

        to.setAlpha(0f);
        to.setVisibility(VISIBLE);
        from.animate().alpha(0f).setDuration(TRANSITION_DURATION).withEndAction(() -> {
            from.setVisibility(GONE);
            from.setAlpha(1f);
        });
        to.animate().alpha(1f).setDuration(TRANSITION_DURATION);

        // The new layout's positions are known once it has been laid out, before its first draw.
        to.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                to.getViewTreeObserver().removeOnPreDrawListener(this);
                moveFromOldPlaces(to, oldTops);
                return true;
            }
        });
    }

    /** Records the top of each tagged view under view; the first view of a tag counts. */
    public final void collectTops(View view, Map<Object, Integer> tops) {
        Object tag = view.getTag();
        if (tag != null && !tops.containsKey(tag)) {
            tops.put(tag, topInThis(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTops(group.getChildAt(i), tops);
            }
        }
    }

    /** Lets each tagged view under view glide from the old top of its tag to its own place. */
    public final void moveFromOldPlaces(View view, Map<Object, Integer> oldTops) {
        Object tag = view.getTag();
        Integer oldTop = tag != null ? oldTops.get(tag) : null;
        if (oldTop != null) {
            view.setTranslationY(oldTop - topInThis(view));
            view.animate().translationY(0f).setDuration(TRANSITION_DURATION);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                moveFromOldPlaces(group.getChildAt(i), oldTops);
            }
        }
    }

    /** The top of view relative to this layout, without running translations. */
    public final int topInThis(View view) {
        int top = 0;
        View current = view;
        while (current != null && current != this) {
            top += current.getTop();
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return top;
    }
}
