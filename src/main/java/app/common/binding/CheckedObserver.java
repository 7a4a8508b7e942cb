package app.common.binding;

import android.view.View;
import android.widget.Checkable;

import androidx.lifecycle.Observer;

/**
 * Checks a checkable view while the observed value is true; unchecks it otherwise, null included.
 * The view is only touched when its state differs, so a change listener isn't called for nothing.
 */
public class CheckedObserver<T extends Boolean> implements Observer<T> {
    public final View view;

    public CheckedObserver(View view) {
        this.view = view;
    }

    @Override
    public void onChanged(T checked) {
        if (view instanceof Checkable) {
            boolean value = Boolean.TRUE.equals(checked);
            if (((Checkable) view).isChecked() != value) {
                ((Checkable) view).setChecked(value);
            }
        }
    }
}
