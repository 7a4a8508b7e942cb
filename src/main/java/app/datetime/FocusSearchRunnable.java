/*
 * Runnable that moves focus into the location search field and then asks the input method to show
 * the soft keyboard for it.
 */
package app.datetime;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class FocusSearchRunnable implements Runnable {
    public final LocationSearchFragment fragment;

    public FocusSearchRunnable(LocationSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.searchInput.requestFocus();
        Context context = this.fragment.searchInput.getContext();
        EditText searchInput = this.fragment.searchInput;
        // getSystemService may return null, and the keyboard request is skipped then;
        // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
        // decline it.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
