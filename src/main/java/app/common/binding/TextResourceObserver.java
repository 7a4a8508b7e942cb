package app.common.binding;

import android.widget.TextView;

import androidx.lifecycle.Observer;

/**
 * Shows each emitted {@link TextResource} as the text of a view; null clears the text.
 */
public class TextResourceObserver<T extends TextResource> implements Observer<T> {
    public final TextView view;

    public TextResourceObserver(TextView view) {
        this.view = view;
    }

    @Override
    public void onChanged(T resource) {
        view.setText(resource == null ? null : resource.getText(view.getContext()));
    }
}
