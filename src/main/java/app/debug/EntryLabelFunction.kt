/*
 * Turns a tree node into "name = value" text; any node other than an InfoItem throws
 * ClassCastException.
 */
package app.debug

import app.connection.details.TreeAdapter.TreeNode

internal object EntryLabelFunction : (TreeNode) -> CharSequence {
    override fun invoke(node: TreeNode): CharSequence {
        val infoItem = node as InfoItem
        return "${infoItem.name} = ${infoItem.value}"
    }
}
