package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A header row with an arrow that switches between expanded and collapsed on a tap and tells its
 * listeners of each change. It starts collapsed.
 */
public class ExpandableHeaderView extends LinearLayout {

    /** Told when the header is expanded or collapsed. */
    public interface OnExpandStateListener {
        void onExpanded();

        void onCollapsed();
    }

    /** Hides the given view while the header is expanded and shows it again once collapsed. */
    public static class ViewVisibilityListener implements OnExpandStateListener {
        private final View view;

        public ViewVisibilityListener(View view) {
            this.view = view;
        }

        @Override
        public void onExpanded() {
            if (view != null) {
                view.setVisibility(GONE);
            }
        }

        @Override
        public void onCollapsed() {
            if (view != null) {
                view.setVisibility(VISIBLE);
            }
        }
    }

    public final List<OnExpandStateListener> listeners = new ArrayList<>();
    private final ImageView arrowView;
    private boolean expanded;

    public ExpandableHeaderView(Context context) {
        this(context, null);
    }

    public ExpandableHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        setClickable(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        arrowView = new ImageView(context);
        arrowView.setImageResource(android.R.drawable.arrow_down_float);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        super.setOnClickListener(v -> setExpanded(!expanded));
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Sets the state and tells the listeners where it changed. */
    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        arrowView.setImageResource(expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
        for (OnExpandStateListener listener : new ArrayList<>(listeners)) {
            if (expanded) {
                listener.onExpanded();
            } else {
                listener.onCollapsed();
            }
        }
    }
}
