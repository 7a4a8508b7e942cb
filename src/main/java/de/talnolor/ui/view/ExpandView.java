package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A header with content that opens and closes below it. An adapter (or content provider) gives
 * the header, the views shown while open and those shown while closed; listeners are told when
 * the view opens or closes. Dividers go between the header and the content, between the content
 * views and after the last, each as its divider mode says.
 */
public class ExpandView extends LinearLayout {

    /** Gives the header and the views of the two states. */
    public interface ExpandAdapter {
        ViewGroup getExpandHeader(ViewGroup parent);

        List<View> getExpandViews(ViewGroup parent);

        List<View> getCollapsedViews(ViewGroup parent);
    }

    /** Told when the view opened or closed. */
    public interface OnExpandChangeListener {
        void onExpandChanged(ExpandView view, boolean expanded);
    }

    /** A click handler (for the header or a button) that opens or closes the view. */
    public abstract static class ToggleListener implements View.OnClickListener {
        public final ExpandView expandView;

        public ToggleListener(ExpandView expandView) {
            this.expandView = expandView;
        }

        @Override
        public void onClick(View v) {
            boolean expanded = !expandView.expanded;
            expandView.setExpanded(expanded);
            onExpandChanged(v, expandView, expandView.expanded);
        }

        /** Called after the tap on the clicked view opened (true) or closed the view. */
        public abstract void onExpandChanged(View header, ExpandView expandView, boolean expanded);
    }

    /** When a divider shows. */
    public enum DividerMode {
        NEVER, EXPANDED_ONLY, ALLWAYS
    }

    public ExpandAdapter expandAdapter;
    /** Gives the content where set; else the adapter does. */
    public ExpandAdapter contentProvider;
    public boolean expanded;
    /** Whether the view opens even when there is nothing to show open. */
    public boolean expandAlwaysEnabled;
    /** The area of the content views. */
    public final LinearLayout content;
    public final List<OnExpandChangeListener> expandListeners = new ArrayList<>();
    /** The listeners, under their other name. */
    public final List<OnExpandChangeListener> listeners = expandListeners;

    private final LinearLayout headerContainer;
    private final View titleDivider;
    private final View lastDivider;
    private DividerMode titleDividerMode = DividerMode.NEVER;
    private DividerMode contentDividerMode = DividerMode.NEVER;
    private DividerMode lastDividerMode = DividerMode.NEVER;

    public ExpandView(Context context) {
        this(context, null);
    }

    public ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(VERTICAL);
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleDivider = newDivider(context);
        addView(titleDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lastDivider = newDivider(context);
        addView(lastDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        updateDividers();
    }

    /** Builds the header and the content anew from the adapter. */
    public static void update(ExpandView view) {
        view.refreshViews();
    }

    /** Builds the header and the content anew. */
    public void refreshViews() {
        updateHeader();
        updateContent();
    }

    /** Same as {@link #refreshViews()}. */
    public void refresh() {
        refreshViews();
    }

    /** Builds the header anew. */
    public void updateHeader() {
        headerContainer.removeAllViews();
        ExpandAdapter source = source();
        ViewGroup header = source != null ? source.getExpandHeader(this) : null;
        if (header != null) {
            detach(header);
            headerContainer.addView(header);
        }
        updateDividers();
    }

    /** Builds the content of the current state anew. */
    public void updateContent() {
        content.removeAllViews();
        ExpandAdapter source = source();
        if (source == null) {
            updateDividers();
            return;
        }
        List<View> views = expanded ? source.getExpandViews(this) : source.getCollapsedViews(this);
        if (views != null) {
            boolean first = true;
            for (View view : views) {
                if (view == null) {
                    continue;
                }
                if (!first && shows(contentDividerMode)) {
                    content.addView(newDivider(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, 1));
                }
                detach(view);
                content.addView(view);
                first = false;
            }
        }
        updateDividers();
    }

    /** Opens or closes the view and tells the listeners where the state changed. */
    public void setExpanded(boolean expanded) {
        if (expanded && !expandAlwaysEnabled) {
            ExpandAdapter source = source();
            List<View> views = source != null ? source.getExpandViews(this) : null;
            if (views == null || views.isEmpty()) {
                return;
            }
        }
        boolean changed = this.expanded != expanded;
        this.expanded = expanded;
        updateContent();
        if (changed) {
            for (OnExpandChangeListener listener : new ArrayList<>(expandListeners)) {
                listener.onExpandChanged(this, expanded);
            }
        }
    }

    public void setTitleDividerMode(DividerMode mode) {
        titleDividerMode = mode;
        updateDividers();
    }

    public void setContentDividerMode(DividerMode mode) {
        contentDividerMode = mode;
        updateContent();
    }

    public void setLastDividerMode(DividerMode mode) {
        lastDividerMode = mode;
        updateDividers();
    }

    private ExpandAdapter source() {
        return contentProvider != null ? contentProvider : expandAdapter;
    }

    private boolean shows(DividerMode mode) {
        return mode == DividerMode.ALLWAYS || (mode == DividerMode.EXPANDED_ONLY && expanded);
    }

    private void updateDividers() {
        titleDivider.setVisibility(shows(titleDividerMode) && headerContainer.getChildCount() > 0 && content.getChildCount() > 0 ? VISIBLE : GONE);
        lastDivider.setVisibility(shows(lastDividerMode) ? VISIBLE : GONE);
    }

    private static View newDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(0x1f000000);
        return divider;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
