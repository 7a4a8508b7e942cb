/*
 * Entry node of view type 2; its content is a Pair of name and value, which are also kept as
 * separate fields.
 */
package app.debug;

import app.connection.details.TreeAdapter.TreeNode;

import kotlin.Pair;

public final class InfoItem extends TreeNode {
	public final String name;
	public final String value;

	public InfoItem(String name, String value) {
		// entry item
		super(2, new Pair<>(name, value));

		this.name = name;
		this.value = value;
	}
}
