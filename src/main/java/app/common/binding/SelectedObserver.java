package app.common.binding;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Marks a view selected while the observed value is true; unselected otherwise, null included.
 */
public class SelectedObserver<T extends Boolean> implements Observer<T> {
    public final View view;

    public SelectedObserver(View view) {
        this.view = view;
    }

    @Override
    public void onChanged(T selected) {
        view.setSelected(Boolean.TRUE.equals(selected));
    }
}
