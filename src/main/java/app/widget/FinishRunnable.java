/*
 * Runnable that finishes the activity behind a WidgetHelper callback. The callback must implement
 * ActivityRef, or run() throws ClassCastException.
 */
package app.widget;

import app.core.ActivityRef;

public final class FinishRunnable implements Runnable {

    public final WidgetHelper.Callback callback;

    public FinishRunnable(WidgetHelper.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // finishes the activity that owns the callback
        ((ActivityRef) this.callback).getActivity().finish();
    }
}
