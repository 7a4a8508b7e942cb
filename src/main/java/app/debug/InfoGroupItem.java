/*
 * Heading node of view type 1 whose content and title field both hold the group title.
 */
package app.debug;

import app.connection.details.TreeAdapter.TreeNode;

public final class InfoGroupItem extends TreeNode {
	public final String title;

	public InfoGroupItem(String title) {
		// heading item
		super(1, title);

		this.title = title;
	}
}
