/*
 * Builds a root with two spacer children, hands it to PushSubscriptionAdapter and records the
 * range callbacks the adapter sends to an observer when the root's children shrink and then grow
 * again. The observer is registered only after setRoot, so the first load is not recorded.
 */
package app.connection.details;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.push.list.PushSubscriptionAdapter;

import static org.junit.Assert.assertEquals;

/**
 * The tree lists (alerts, tariffs) tell their RecyclerView which rows a changed node drops and
 * which it adds, so the rows shown stay those of the tree.
 */
@RunWith(RobolectricTestRunner.class)
public class TreeAdapterTest {
    @Test
    public void changedChildrenAreReportedAsRemovedAndInserted() {
        TreeAdapter.TreeNode root = new TreeAdapter.TreeNode(0, null);
        TreeAdapter.TreeNode first = new TreeAdapter.TreeNode(PushSubscriptionAdapter.TYPE_SPACER, null);
        TreeAdapter.TreeNode second = new TreeAdapter.TreeNode(PushSubscriptionAdapter.TYPE_SPACER, null);
        root.setChildren(List.of(first, second));
        PushSubscriptionAdapter adapter = new PushSubscriptionAdapter(null);
        adapter.setRoot(root, false);
        List<String> told = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told.add("removed " + start + "+" + count);
            }
        });

        // Dropping the second child should be told as one row removed at position 1, since the
        // first child keeps position 0; adding it back should be told as one row inserted at 1.
        root.setChildren(List.of(first));
        root.setChildren(List.of(first, second));
        assertEquals(List.of("removed 1+1", "inserted 1+1"), told);
        // The expected count equals the two children, so the root itself takes no row.
        assertEquals(2, adapter.getItemCount());
    }
}
