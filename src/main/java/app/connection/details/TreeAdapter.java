package app.connection.details;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.Callback;

import androidx.recyclerview.widget.DiffUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements an adapter for RecyclerView that can hold a tree structure of items.
 *
 * @param <VH> the type of ViewHolder to create and bind.
 */
public abstract class TreeAdapter<VH extends TreeAdapter.TreeViewHolder>
        extends RecyclerView.Adapter {

    /**
     * The flat list of visible nodes.
     */
    public final List<TreeNode> flatNodes = new LinkedList<>();

    /**
     * The root element or <code>null</code> if none has been set.
     */
    public TreeNode root;

    /**
     * Controls if the root is tracked in the flattened output.
     */
    public boolean rootVisible = true;

    /**
     * Subscribes changes to all nodes.
     */
    public TreeNode.Listener listener = new TreeNode.Listener() {
        @Override
        public void onNodeChanged(TreeNode item) {
            // Copied before the list changes, because TreeDiffCallback compares this snapshot with
            // the updated flatNodes.
            List<TreeNode> oldItems = new ArrayList<>(flatNodes);
            int offset = getFlatPosition(item);
            // All visible descendants are dropped and rebuilt from the current children; the diff
            // covers only the rows from offset on.
            int oldSize = removeNodes(item, offset);
            int newSize = insertChildren(item, offset);
            DiffUtil.calculateDiff(new TreeDiffCallback(
                    TreeAdapter.this,
                    oldSize,
                    newSize,
                    oldItems,
                    offset
            )).dispatchUpdatesTo(new TreeUpdateCallback(
                    TreeAdapter.this,
                    offset
            ));
        }

        @Override
        public void onNodeInserted(TreeNode item) {
            int offset = getFlatPosition(item);
            int inserted = insertChildren(item, offset);
            notifyItemRangeInserted(offset, inserted);
        }

        @Override
        public void onNodeRemoved(TreeNode item) {
            int offset = getFlatPosition(item);
            int removed = removeNodes(item, offset);
            notifyItemRangeRemoved(offset, removed);
        }

        // Returns the flat index just after the item, where its first child goes. For the root
        // this is 1 when the root row is shown and 0 otherwise. Matching uses TreeNode.equals, and
        // an item not found yields 0.
        private int getFlatPosition(TreeNode item) {
            if (item == root) {
                return rootVisible ? 1 : 0;
            }
            return flatNodes.indexOf(item) + 1;
        }
    };


    /**
     * Inserts the children of the given node into {@link #flatNodes} at the given position.
     * {@link #insertNode} is used for each child of the given node so this method can be
     * applied recursively to all descendants.
     *
     * @param node   the parent node whose children should be inserted.
     * @param offset the position to start inserting into {@link #flatNodes}.
     * @return the number of inserted children.
     */
    public final int insertChildren(TreeNode node, int offset) {
        int inserted = 0;
        // A collapsed node adds no rows; its children are added once it is expanded.
        if (node.expanded) {
            for (TreeNode child : node.getChildren()) {
                // Each child goes after the whole subtree of the child before it, hence offset +
                // inserted.
                inserted += insertNode(child, offset + inserted);
            }
        }
        return inserted;
    }

    /**
     * Inserts the given node into {@link #flatNodes} at the given position.
     * {@link #insertChildren} is used to insert all descendants of the given node to the
     * {@link #flatNodes} as well so this can be applied recursively.
     *
     * @param node   the node which should be inserted.
     * @param offset the position to start inserting into {@link #flatNodes}.
     * @return the number of inserted children including the parent node.
     */
    public final int insertNode(TreeNode node, int offset) {
        int inserted = 0;
        // A hidden root gets no row, but it is still watched and its children are still inserted.
        if (node != root || rootVisible) {
            inserted++;
            flatNodes.add(offset, node);
        }

        // Watch changes to the item
        TreeNode.Listener listener = this.listener;
        boolean found = false;
        // The adapter's listener is registered at most once per node, so one change never reaches
        // the same adapter twice. Nodes keep only weak references to it.
        for (WeakReference<TreeNode.Listener> weakListener : node.listeners) {
            if (listener == weakListener.get()) {
                found = true;
                break;
            }
        }
        if (!found) {
            node.listeners.add(new WeakReference<>(listener));
        }
        return inserted + insertChildren(node, offset + inserted);
    }

    /**
     * Removes the descendants of the given node from {@link #flatNodes} starting at the
     * given offset.
     *
     * @param node   the parent node.
     * @param offset the position of the parent or a child node.
     * @return the number of removed nodes including the parent node.
     */
    public final int removeNodes(TreeNode node, int offset) {
        int removed = 0;
        // Removes the run of rows directly after offset whose parent is node. Each child's own
        // descendants are removed first, by the recursion at offset + 1, so the child is still at
        // offset when it is removed.
        while (offset < flatNodes.size() && flatNodes.get(offset).parent == node) {
            TreeNode child = flatNodes.get(offset);
            removed += removeNodes(child, offset + 1) + 1;

            // Stop watching item
            ListIterator<WeakReference<TreeNode.Listener>>
                    iterator = child.listeners.listIterator();
            // Only this adapter's listener is detached; other listeners on the node stay.
            while (iterator.hasNext()) {
                WeakReference<TreeNode.Listener> weakListener = iterator.next();
                if (weakListener.get() == listener) {
                    iterator.remove();
                    break;
                }
            }
            flatNodes.remove(offset);
            if (child == root) {
                root = null;
            }
        }
        return removed;
    }

    /**
     * Sets a new root for the adapter.
     *
     * @param root        the new root node.
     * @param rootVisible set to <code>true</code> to keep the root visible, otherwise
     *                    <code>false</code>.
     */
    public void setRoot(TreeNode root, boolean rootVisible) {
        // The root must not be null, because insertNode reads its listeners.
        this.root = root;
        this.rootVisible = rootVisible;
        flatNodes.clear();
        insertNode(root, 0);
        notifyDataSetChanged();
    }

    /**
     * Returns whether both nodes represent the same item. Returns <code>false</code> by default.
     *
     * @param oldItem the item of the adapter before the change.
     * @param newItem the item of the adapter after the change.
     */
    public boolean areItemsTheSame(TreeNode oldItem, TreeNode newItem) {
        // Subclasses override this to match rows between the old snapshot and the rebuilt list.
        return false;
    }

    /**
     * Returns whether the contents of both nodes are the same.
     *
     * @param oldItem the item of the adapter before the change.
     * @param newItem the item matching to <code>oldItem</code> after the change.
     * @return <code>true</code> if the contents did not change, otherwise <code>false</code>.
     */
    public boolean areContentsTheSame(TreeNode oldItem, TreeNode newItem) {
        return oldItem == newItem;
    }

    /**
     * The number of visible nodes including the {@link #root} depending on {@link #rootVisible}.
     */
    @Override
    public final int getItemCount() {
        return flatNodes.size();
    }

    /**
     * Returns the view type of the node in {@link #flatNodes} at the given position.
     *
     * @see TreeNode#TreeNode(int, Object)
     */
    @Override
    public final int getItemViewType(int position) {
        return flatNodes.get(position).viewType;
    }

    /**
     * Caches the given flat nodes and receives the node from the given cache.
     *
     * @see TreeViewHolder#getNode()
     * @see Callback#invoke(Object)
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        VH holder = (VH) rawHolder;
        // The holder keeps the live list, not a copy, so getNode resolves against the current
        // rows.
        holder.nodes = flatNodes;
        TreeNode node = flatNodes.get(position);
        holder.invoke(node);
    }

    public static class TreeNode {
        /**
         * All maintained listeners.
         */
        public final List<WeakReference<Listener>> listeners = new LinkedList<>();

        /**
         * The parent if this is not a root node.
         */
        public TreeNode parent;

        /**
         * When {@link #expanded} is enabled these are appended to the output of the flattened
         * list.
         */
        public List<TreeNode> children;

        /**
         * Determines if the children are flattened or ignored.
         *
         * @see #getChildren()
         * @see #setExpanded(boolean)
         */
        public boolean expanded = true;

        /**
         * The type of view being drawn.
         */
        public final int viewType;

        /**
         * The item to display as well as the identifier.
         */
        public final Object content;

        /**
         * Create a new leaf node.
         *
         * @param viewType the view type for {@link #viewType}.
         * @param content  the content to assign to {@link #content}.
         */
        public TreeNode(int viewType, Object content) {
            this.viewType = viewType;
            this.content = content;
        }

        /**
         * Adds the given child at the given index or moves it there if it is already a child.
         *
         * @param child the child to add.
         * @param index the target position within the children.
         * @throws IllegalStateException if the child has another parent.
         */
        public final void addChild(TreeNode child, int index) {
            // Example of a move within this node: with children [A, B, C], addChild(A, 3) removes
            // A, leaving size 2. Index 3 equals 2 + 1 and drops to 2, giving [B, C, A].
            if (children == null) {
                children = new ArrayList<>();
            }
            if (child.parent == this) {
                int oldIndex = children.indexOf(child);
                if (oldIndex == index) {
                    return;
                }
                if (oldIndex >= 0) {
                    children.remove(oldIndex);
                    if (index == children.size() + 1) {
                        index--;
                    }
                }
            }
            // Checked only after a move within this node has been handled, so a child can be
            // re-added to the same parent but never to a second one.
            if (child.parent != null && child.parent != this) {
                throw new IllegalStateException(
                        "Parent must be assigned only once.");
            }
            child.parent = this;
            children.add(index, child);
            // Listeners rebuild the flat rows of this node's visible descendants.
            notifyChanged();
        }

        /**
         * Notifies all registered listeners of any changes.
         */
        public final void notifyChanged() {
            ListIterator<WeakReference<Listener>>
                    iterator = listeners.listIterator();
            // Listeners whose referent has been collected are pruned while notifying.
            while (iterator.hasNext()) {
                Listener listener = iterator.next().get();
                if (listener != null) {
                    listener.onNodeChanged(this);
                } else {
                    iterator.remove();
                }
            }
        }

        /**
         * Replaces the children of this node.
         *
         * @param children the new list of children.
         * @throws IllegalStateException if a child has another parent.
         */
        public final void setChildren(List<TreeNode> children) {
            // Each child is bound to this parent before the list is stored. The caller's list
            // itself is kept, not copied.
            for (int i = 0; i < children.size(); i++) {
                TreeNode child = children.get(i);
                if (child.parent != null && child.parent != this) {
                    throw new IllegalStateException(
                            "Parent must be assigned only once.");
                }
                child.parent = this;
            }
            this.children = children;
            notifyChanged();
        }

        /**
         * Returns a list of direct children.
         */
        public final List<TreeNode> getChildren() {
            // The returned list is read-only, so changes must go through addChild or setChildren,
            // which notify listeners.
            return children == null ? Collections.emptyList()
                    : Collections.unmodifiableList(children);
        }

        /**
         * Sets the expanded state of the node.
         * If <code>expanded</code> is the same as {@link #expanded} nothing happens.
         * Otherwise the listeners are notified to insert or remove the descendants.
         *
         * @param expanded set to <code>true</code> if the children of the node are visible.
         */
        public final void setExpanded(boolean expanded) {
            // Repeating the current state sends no notification, so listeners never insert or
            // remove the same rows twice.
            if (this.expanded == expanded) {
                return;
            }
            this.expanded = expanded;

            ListIterator<WeakReference<Listener>> iterator = listeners.listIterator();
            while (iterator.hasNext()) {
                Listener listener = iterator.next().get();

                // Discard stale references
                if (listener == null) {
                    iterator.remove();
                    continue;
                }

                if (expanded) {
                    listener.onNodeInserted(this);
                } else {
                    listener.onNodeRemoved(this);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof TreeNode)) {
                return false;
            }
            TreeNode treeNode = (TreeNode) o;
            // Equality depends only on content. flatNodes.indexOf relies on this, so nodes with
            // equal content resolve to the first match.
            return (treeNode.content == content
                    || (treeNode.content != null
                    && content != null
                    && treeNode.content.equals(content)));
        }

        /**
         * Used by {@link TreeAdapter} to observe changes within {@link TreeNode}.
         */
        public interface Listener {
            void onNodeChanged(TreeNode node);

            void onNodeInserted(TreeNode node);

            void onNodeRemoved(TreeNode node);
        }
    }

    /**
     * Allows to get associated {@link TreeNode#content} to a view.
     *
     * @see TreeAdapter#onBindViewHolder(RecyclerView.ViewHolder , int)
     */
    public static class TreeViewHolder
            extends RecyclerView.ViewHolder
            implements Callback<TreeNode> {

        /**
         * The reference to all nodes.
         *
         * @see #getNode()
         */
        public List<TreeNode> nodes;

        public TreeViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Returns the associated node of this view holder.
         * Is <code>null</code> if the view holder is not bound.
         *
         * @see TreeViewHolder#nodes
         */
        public final TreeNode getNode() {
            int pos = getAdapterPosition();
            // -1: no position
            if (pos != -1
                    && nodes != null
                    && pos < nodes.size()) {
                return nodes.get(pos);
            }
            return null;
        }

        @Override
        public void invoke(TreeNode node) {
        }
    }
}
