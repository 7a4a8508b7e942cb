/*
 * Adapts a Kotlin zero-argument function into a view click listener, so a tap runs the stored
 * callback; a null callback makes the click do nothing.
 */
package app.tripplanner.search;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    public final Function0 callback;

    public ActionClickListener(String actionText, Function0 action) {

        this.callback = action;
    }

    @Override
    public final void onClick(View view) {
        Function0 function0 = this.callback;
        if (function0 != null) {
            function0.invoke();
        }
    }
}
