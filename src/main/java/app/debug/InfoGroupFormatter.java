/*
 * Turns a group node into plain text: the node content on the first line, then each child's label
 * from EntryLabelFunction on its own tab-indented line. The limit of -1 means no child is cut off.
 * For example, a group "App" with children a and b gives "App\n\ta\n\tb".
 */
package app.debug;

import app.connection.details.TreeAdapter.TreeNode;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class InfoGroupFormatter extends Lambda<CharSequence> implements Function1<TreeNode, CharSequence> {
	public InfoGroupFormatter() {
		super(1);
	}

	@Override
	public CharSequence invoke(TreeNode infoGroupNode) {
		return infoGroupNode.content.toString() + "\n\t" +
				kotlin.collections.CollectionsKt.joinToString(infoGroupNode.getChildren(), "\n\t", "", "", -1, "...", EntryLabelFunction.INSTANCE);
	}

	public static final InfoGroupFormatter instance = new InfoGroupFormatter();
}
