/*
 * Shows an InfoGroupItem node's title in the row's TextView; other node types leave the row
 * untouched, and a row that is not a TextView makes the cast throw.
 */
package app.debug

import android.view.View
import android.widget.TextView
import app.connection.details.TreeAdapter
import app.connection.details.TreeAdapter.TreeViewHolder as V18TreeViewHolder

internal class HeadingViewHolder(view: View) : V18TreeViewHolder(view) {
    override fun invoke(node: TreeAdapter.TreeNode) {
        when (node) {
            is InfoGroupItem -> (itemView as TextView).text = node.title
        }
    }
}
