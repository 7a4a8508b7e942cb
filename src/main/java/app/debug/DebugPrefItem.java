/*
 * Tree node of view type 3 for a boolean debug setting: the title is the node content, stateGetter
 * supplies the current value, and checkedListener forwards toggles to onChange through
 * DebugPrefCheckListener.
 */
package app.debug;

import android.widget.CompoundButton;

import app.connection.details.TreeAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DebugPrefItem extends TreeAdapter.TreeNode {
	public final Function0<Boolean> stateGetter;
	public final CompoundButton.OnCheckedChangeListener checkedListener;

	public DebugPrefItem(String title, Function1<? super Boolean, Unit> onChange, Function0<Boolean> getState) {
		// switch item
		super(3, title);

		this.stateGetter = getState;
		this.checkedListener = new DebugPrefCheckListener(onChange);
	}
}
