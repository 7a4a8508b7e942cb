package app.common.binding;

import android.widget.TextView;

import androidx.lifecycle.Observer;

/**
 * Shows each observed text in a text view; null clears it.
 */
public class TextObserver<T extends CharSequence> implements Observer<T> {
    public final TextView view;

    public TextObserver(TextView view) {
        this.view = view;
    }

    @Override
    public void onChanged(T text) {
        view.setText(text);
    }
}
