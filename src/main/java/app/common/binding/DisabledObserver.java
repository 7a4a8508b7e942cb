package app.common.binding;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Disables a view while the observed value is true; enables it otherwise, null included.
 */
public class DisabledObserver<T extends Boolean> implements Observer<T> {
    public final View view;

    public DisabledObserver(View view) {
        this.view = view;
    }

    @Override
    public void onChanged(T disabled) {
        view.setEnabled(!Boolean.TRUE.equals(disabled));
    }
}
