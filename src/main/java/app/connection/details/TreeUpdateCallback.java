/*
 * Converts each change DiffUtil reports for a sub-window back to absolute adapter positions by
 * adding offset before notifying the TreeAdapter.
 */
package app.connection.details;

import androidx.recyclerview.widget.ListUpdateCallback;

public class TreeUpdateCallback
        implements ListUpdateCallback {
    public final TreeAdapter adapter;
    public final int offset;

    public TreeUpdateCallback(TreeAdapter adapter, int offset) {
        this.adapter = adapter;
        this.offset = offset;
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(offset + position, count);
    }

    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(offset + position, count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // Both ends of a move are shifted; for example, offset 5 turns a move from 0 to 2 into one
        // from 5 to 7.
        adapter.notifyItemMoved(offset + fromPosition, offset + toPosition);
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        adapter.notifyItemRangeChanged(offset + position, count, payload);
    }
}
