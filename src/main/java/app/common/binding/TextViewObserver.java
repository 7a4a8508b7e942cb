package app.common.binding;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Gives a view each observed text as its content description, the text read out for it by
 * accessibility services; null removes it.
 */
public class TextViewObserver<T extends CharSequence> implements Observer<T> {
    public final View view;

    public TextViewObserver(View view) {
        this.view = view;
    }

    @Override
    public void onChanged(T description) {
        view.setContentDescription(description);
    }
}
