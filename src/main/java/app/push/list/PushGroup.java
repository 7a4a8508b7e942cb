/*
 * Keeps one section of the push list: a headline node whose children are item rows built from raw
 * data, plus an optional add button and a spacer. setItems rebuilds the rows through the item
 * factory, wires each row back to this group and its callback, and carries one expanded row over
 * to the new data.
 */
package app.push.list;

import app.common.AppUtils;
import app.connection.details.TreeAdapter;
import app.connection.details.TreeAdapter.TreeNode;
import app.core.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PushGroup<T> extends TreeAdapter.TreeNode {

    public String title;
    public List<PushItem<T>> items;
    public PushItemFactory<T> itemFactory;
    public GroupCallback<T> callback;

    /**
     * The group starts with no item rows, but the setItems call still gives it add button and
     * spacer children.
     */
    public PushGroup(String headline, String title, PushItemFactory<T> itemFactory, GroupCallback<T> callback) {
        super(PushSubscriptionAdapter.TYPE_GROUP, headline);
        this.title = title;
        this.itemFactory = itemFactory;
        this.callback = callback;
        this.items = new ArrayList<>();
        setItems(Collections.emptyList());
    }

      /**
       * Counts only item rows; the add button and spacer are never in items.
       */
      public int getCount() {
          return items.size();
      }

    public void collapseAll() {
        final List<PushItem> changedItems = new ArrayList<>();
        for(TreeNode treeNode : items) {
            if(treeNode instanceof PushItem) {
                final PushItem pushItem = (PushItem) treeNode;
                if (pushItem.expanded) {
                    pushItem.expanded = false;
                    changedItems.add(pushItem);
                }
            }
        }
        // The callback is told even when nothing was expanded, in which case it gets an empty
        // list.
        callback.onExpandedItemsChanged(changedItems);
    }

    public void setItems(List<T> newItems) {

        // Preserve expanded state
        PushItem expanded = null;
        // Only the first expanded row is remembered, so at most one row stays expanded after a
        // rebuild.
        for (PushItem<T> item : items) {
            if (item.expanded) {
                expanded = item;
                break;
            }
        }

        items.clear();

        for (int i = 0; i < newItems.size(); i++) {
            final PushItem<T> newItem = itemFactory.createItem(newItems.get(i));

            newItem.expandListener = new GroupExpandListener(this);
            newItem.actionListener = callback;
            // Every row but the last gets a divider; with three items the flags are true, true,
            // false.
            newItem.showDivider = (i != newItems.size() - 1);

            // expanded is null when no row was expanded, and the item implementations here return
            // false for a null argument.
            if (newItem.isSameItem(expanded)) {
                newItem.expanded = true;
            }

            items.add(newItem);
        }

        final List<TreeNode> changedItems = new ArrayList<>(items);
        if (AppConfig.instance.getBoolean("PUSH_GROUPS_SHOW_ADD_BUTTON", true)) {
            changedItems.add(new AddButtonItem(PushSubscriptionAdapter.TYPE_BUTTON, title, view -> {
                callback.onAddClicked();
            }));
        }

        changedItems.add(new TreeNode(PushSubscriptionAdapter.TYPE_SPACER, "spacer"));
        // items is already replaced on the calling thread, while the visible children are swapped
        // later on the main thread.
        AppUtils.runOnMainThread(() -> setChildren(changedItems));
    }

    public interface GroupCallback<T> extends PushItem.PushItemActions<T> {
        void onAddClicked();
        void onExpandedItemsChanged(List<PushItem> items);

        void onGroupChanged(PushGroup group);
    }

    public class GroupExpandListener implements PushItem.ExpandListener {
        final PushGroup<T> group;

        private GroupExpandListener(PushGroup<T> group) {
            this.group = group;
        }
    }
}
