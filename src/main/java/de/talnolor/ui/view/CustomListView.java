package de.talnolor.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.connection.details.ListAdapterBase;

/**
 * A vertical list that shows all rows of its adapter at once (no scrolling of its own, so it can
 * sit inside other scrolling content): the adapter's header, its rows and its footer, or its empty
 * view when it has no rows. The rows are built anew whenever the adapter reports a change.
 */
public class CustomListView extends LinearLayout {

    /** Told when a row is tapped. */
    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }

    public ListAdapterBase adapter;
    /**
     * Whether the rows are groups that handle their own taps (for example expandable groups of
     * connections); the item click listener then is not attached to them.
     */
    public boolean groupedMode;
    private OnItemClickListener onItemClickListener;
    /** The adapter whose rows are shown (the field may have been set directly). */
    private ListAdapterBase shownAdapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildRows();
        }

        @Override
        public void onInvalidated() {
            buildRows();
        }
    };

    public CustomListView(Context context) {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the adapter's rows; null empties the list. */
    public void setAdapter(ListAdapterBase adapter) {
        if (shownAdapter != null) {
            shownAdapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        this.shownAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        buildRows();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != shownAdapter) {
            setAdapter(adapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter != shownAdapter) {
            setAdapter(adapter);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ListAdapterBase getAdapter() {
        return adapter;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        buildRows();
    }

    private void buildRows() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        View header = adapter.getHeaderView(this);
        if (header != null) {
            addView(header);
        }
        int count = adapter.getCount();
        if (count == 0) {
            View empty = adapter.getEmptyView(this);
            if (empty != null) {
                addView(empty);
            }
        }
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, this);
            if (row == null) {
                continue;
            }
            if (onItemClickListener != null && !groupedMode) {
                final int position = i;
                row.setOnClickListener(v -> {
                    OnItemClickListener listener = onItemClickListener;
                    if (listener != null) {
                        listener.onItemClick(CustomListView.this, v, position);
                    }
                });
            }
            addView(row);
        }
        View footer = adapter.getFooterView(this);
        if (footer != null) {
            addView(footer);
        }
    }
}
