package app.common.binding;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.lifecycle.Observer;

/**
 * Moves the focus, also the accessibility focus, to a view each time the observed value turns
 * true.
 */
public class FocusObserver<T extends Boolean> implements Observer<T> {
    public final View view;

    public FocusObserver(View view) {
        this.view = view;
    }

    @Override
    public void onChanged(T focus) {
        if (Boolean.TRUE.equals(focus)) {
            view.requestFocus();
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}
