/*
 * Binds InfoItem tree nodes into a TextView row as "name = value" text; nodes of any other type
 * leave the row unchanged.
 */
package app.debug

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import app.connection.details.TreeAdapter.TreeNode
import app.connection.details.TreeAdapter.TreeViewHolder as V18TreeViewHolder

internal class EntryViewHolder(view: View) : V18TreeViewHolder(view) {
    override fun invoke(node: TreeNode) {
        when (node) {
            is InfoItem -> {
                // The row view must be a TextView, or the cast below throws.
                val spannable = SpannableStringBuilder(node.name)
                        .append(" = ")
                        .append(node.value)
                (itemView as TextView).text = spannable
            }
        }
    }
}
