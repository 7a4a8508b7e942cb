/*
 * Adapts a switch's checked-state change to a one-argument function and passes the new checked
 * value on unchanged; DebugPrefItem wraps its onChange callback in it.
 */
package app.debug;

import android.widget.CompoundButton;

import kotlin.jvm.functions.Function1;

public final class DebugPrefCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Function1 onChange;

    public DebugPrefCheckListener(Function1 onChange) {
        this.onChange = onChange;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        this.onChange.invoke(checked);
    }
}
