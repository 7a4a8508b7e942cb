package app.common;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable stretch of text that runs the given action when tapped.
 */
public class RunnableClickSpan extends ClickableSpan {
    public final Runnable action;

    public RunnableClickSpan(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        action.run();
    }
}
