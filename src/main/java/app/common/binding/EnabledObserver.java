package app.common.binding;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Enables a view while the observed value is true; disables it otherwise, null included.
 */
public class EnabledObserver<T extends Boolean> implements Observer<T> {
    public final View view;

    public EnabledObserver(View view) {
        this.view = view;
    }

    @Override
    public void onChanged(T enabled) {
        view.setEnabled(Boolean.TRUE.equals(enabled));
    }
}
