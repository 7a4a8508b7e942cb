/*
 * Keeps a vertical list and an optional empty view in step with the adapter's item count. An
 * observer on the current adapter reruns updateEmptyView on change, insert and remove
 * notifications. setAdapter moves the observer from the old adapter to the new one, and each
 * setter reruns the same check straight away.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A recycler view that shows an empty view (for example "nothing nearby") while its adapter has
 * no items; the list itself can be hidden meanwhile, and the empty view can be switched off (for
 * example while loading).
 */
public class RecyclerViewWithEmptyView extends RecyclerView {
    private View emptyView;
    /**
     * By default the list hides and the empty view shows while there are no items.
     */
    private boolean hideRecyclerViewWhenEmpty = true;
    private boolean emptyViewEnabled = true;

    /**
     * Only the notifications that can change the item count are overridden; range changes and
     * moves leave the count as it was.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerViewWithEmptyView(Context context) {
        this(context, null);
    }

    public RecyclerViewWithEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Unregisters from the old adapter so that its later notifications no longer toggle
            // this view.
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void setHideRecyclerViewWhenEmpty(boolean hide) {
        this.hideRecyclerViewWhenEmpty = hide;
        updateEmptyView();
    }

    public void setEmptyViewEnabled(boolean enabled) {
        this.emptyViewEnabled = enabled;
        updateEmptyView();
    }

    private void updateEmptyView() {
        Adapter adapter = getAdapter();
        // A missing adapter counts as empty.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        if (emptyView != null) {
            emptyView.setVisibility(empty && emptyViewEnabled ? VISIBLE : GONE);
        }
        // With both flags off while empty, the list stays visible and the empty view is gone; with
        // emptyViewEnabled false and hiding on, both are gone.
        setVisibility(empty && hideRecyclerViewWhenEmpty ? GONE : VISIBLE);
    }
}
