package app.common.binding;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Sets each observed value as the content description of a view; null removes it.
 */
public class ContentDescriptionObserver<T extends CharSequence> implements Observer<T> {
    public final View view;

    public ContentDescriptionObserver(View view) {
        this.view = view;
    }

    @Override
    public void onChanged(T description) {
        view.setContentDescription(description);
    }
}
