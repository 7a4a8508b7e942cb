package app.connection.details;

import h.t.a.q;

import java.util.List;

/**
 * Compares only the rows below one changed node. Positions given to this class count from offset
 * in both the snapshot and the live list.
 */
public class TreeDiffCallback
        extends q.b {
    public final TreeAdapter adapter;
    public final int oldSize;
    public final int newSize;
    public final List oldItems;
    public final int offset;

    public TreeDiffCallback(TreeAdapter adapter, int oldSize, int newSize, List oldItems, int offset) {
        this.adapter = adapter;
        this.oldSize = oldSize;
        this.newSize = newSize;
        this.oldItems = oldItems;
        this.offset = offset;
    }

    @Override
    public int e() {
        // The number of descendant rows that were removed.
        return oldSize;
    }

    @Override
    public int d() {
        // The number of descendant rows that were inserted.
        return newSize;
    }

    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(offset + oldItemPosition);
        Object currentItem = adapter.flatNodes.get(offset + newItemPosition);
        return adapter.areItemsTheSame(
                (TreeAdapter.TreeNode) oldItem,
                (TreeAdapter.TreeNode) currentItem
        );
    }

    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(offset + oldItemPosition);
        Object currentItem = adapter.flatNodes.get(offset + newItemPosition);
        return adapter.areContentsTheSame(
                (TreeAdapter.TreeNode) oldItem,
                (TreeAdapter.TreeNode) currentItem
        );
    }
}
