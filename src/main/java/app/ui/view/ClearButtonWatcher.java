/*
 * Shows or hides an ErasableEditText's clear button as the text changes; only onTextChanged acts.
 */
package app.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import de.talnolor.ui.view.ErasableEditText;

public class ClearButtonWatcher implements TextWatcher {

    public final ErasableEditText editText;

    public ClearButtonWatcher(ErasableEditText editText) {
        this.editText = editText;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null and empty text both hide the button; INVISIBLE rather than GONE keeps its space, so
        // the field does not shift.
        boolean flag = s != null && s.length() > 0;

        this.editText.clearButton.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    public void beforeTextChanged(CharSequence s, int start, int before, int after) {
    }

    public void afterTextChanged(Editable s) {
    }
}
