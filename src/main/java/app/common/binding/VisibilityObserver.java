package app.common.binding;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Shows a view while the observed value is true and hides it (GONE) otherwise, null included.
 */
public class VisibilityObserver<T extends Boolean> implements Observer<T> {
    public final View view;

    public VisibilityObserver(View view) {
        this.view = view;
    }

    @Override
    public void onChanged(T visible) {
        view.setVisibility(Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE);
    }
}
