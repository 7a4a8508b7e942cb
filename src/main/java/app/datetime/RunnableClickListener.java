/*
 * Adapts a Runnable to a view click listener; each click runs the stored action on the thread that
 * delivers the click.
 */
package app.datetime;

import android.view.View;

public final class RunnableClickListener
implements View.OnClickListener {
    public final Runnable action;

    public RunnableClickListener(Runnable runnable) {
        this.action = runnable;
    }

    @Override
    public final void onClick(View view) {
        this.action.run();
    }
}
