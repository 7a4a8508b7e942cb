/*
 * Runnable that reaches the support action bar through the fragment's appComponents event bus and
 * replaces its background drawable; it does nothing when there is no action bar.
 */
package app.ui.base;

import android.graphics.drawable.Drawable;

import de.talnolor.common.R;

import androidx.appcompat.app.ActionBar;

/**
 * Sets the action bar's background, or the default toolbar background if none is given.
 */
public class ToolbarBackgroundTask implements Runnable {

    public final BaseFragment fragment;
    public final Drawable background;

    public ToolbarBackgroundTask(BaseFragment fragment, Drawable background) {
        this.fragment = fragment;
        this.background = background;
    }

    @Override
    public void run() {
        // appComponents must be non-null when this runs, otherwise this lookup throws.
        ActionBar actionBar = fragment.appComponents.getEventBus().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(background != null ? background : androidx.core.content.ContextCompat.getDrawable(fragment.getContext(), R.drawable.haf_background_toolbar));
        }
    }
}
