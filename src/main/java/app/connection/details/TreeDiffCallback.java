/*
 * DiffUtil callback limited to one window of a TreeAdapter's flat list: oldSize entries of a saved
 * copy and newSize entries of the current flatNodes, both starting at offset. Item and content
 * equality are delegated to the adapter. DiffUtil reports positions relative to the window, and
 * TreeUpdateCallback adds offset back.
 */
package app.connection.details;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class TreeDiffCallback
        extends DiffUtil.Callback {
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
    public int getOldListSize() {
        return oldSize;
    }

    @Override
    public int getNewListSize() {
        return newSize;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Both lists are read at offset plus the window position; for example, with offset 3, old
        // position 1 reads element 4 of the saved copy.
        Object oldItem = oldItems.get(offset + oldItemPosition);
        Object currentItem = adapter.flatNodes.get(offset + newItemPosition);
        return adapter.areItemsTheSame(
                (TreeAdapter.TreeNode) oldItem,
                (TreeAdapter.TreeNode) currentItem
        );
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(offset + oldItemPosition);
        Object currentItem = adapter.flatNodes.get(offset + newItemPosition);
        return adapter.areContentsTheSame(
                (TreeAdapter.TreeNode) oldItem,
                (TreeAdapter.TreeNode) currentItem
        );
    }
}
