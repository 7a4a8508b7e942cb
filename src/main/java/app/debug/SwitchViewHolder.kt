/*
 * Binds DebugPrefItem nodes to a Switch row: the label comes from content, the checked state from
 * stateGetter, and the item's own listener handles later changes.
 */
package app.debug

import android.view.View
import android.widget.Switch
import app.connection.details.TreeAdapter.TreeNode
import app.connection.details.TreeAdapter.TreeViewHolder as V18TreeViewHolder

internal class SwitchViewHolder(view: View) : V18TreeViewHolder(view) {
    override fun invoke(node: TreeNode) {
        when (node) {
            is DebugPrefItem -> {
                val switchView = itemView as Switch
                // Clearing the listener first keeps the isChecked assignment below from firing the
                // previous item's listener when the row is recycled.
                switchView.setOnCheckedChangeListener(null)
                switchView.text = node.content.toString()
                switchView.isChecked = node.stateGetter()
                switchView.setOnCheckedChangeListener(node.checkedListener)
            }
        }
    }
}
