package app.common.binding;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Lets a swipeable view be swiped (it is enabled) only while the observed value is true.
 */
public class SwipeEnabledObserver<T extends Boolean> implements Observer<T> {
    public final View view;

    public SwipeEnabledObserver(View view) {
        this.view = view;
    }

    @Override
    public void onChanged(T enabled) {
        view.setEnabled(Boolean.TRUE.equals(enabled));
    }
}
