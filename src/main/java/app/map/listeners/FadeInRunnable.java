/*
 * Runnable that fades a view in only when it is fully transparent, leaving any partly or fully
 * visible view untouched.
 */
package app.map.listeners;

import android.view.View;

import app.common.ViewUtilsKt;

public final class FadeInRunnable implements Runnable {

    public final View view;

    @Override
    public final void run() {
        if (this.view.getAlpha() == 0) {
            ViewUtilsKt.animateAlpha(this.view, true);
        }
    }

    public FadeInRunnable(View view) {
        this.view = view;
    }
}
