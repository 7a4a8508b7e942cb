package app.common.binding;

import android.widget.EditText;

import androidx.lifecycle.Observer;

/**
 * Puts each observed text into an edit field. The field is only set when its text differs, so
 * that typing (which feeds the same value back through {@link EditTextWatcher}) keeps the cursor.
 */
public class EditTextObserver<T extends CharSequence> implements Observer<T> {
    public final EditText view;

    public EditTextObserver(EditText view) {
        this.view = view;
    }

    @Override
    public void onChanged(T text) {
        String value = text != null ? text.toString() : "";
        if (!value.equals(view.getText().toString())) {
            view.setText(value);
            view.setSelection(value.length());
        }
    }
}
