/*
 * Observes the new-profile view model's duplicate flag and shows a long toast warning each time a
 * true value arrives; false and null do nothing.
 */
package app.datetime;

import android.widget.Toast;

import de.talnolor.common.R;

import androidx.lifecycle.Observer;

public class DuplicateWarningObserver implements Observer {
    public final NewProfileFragment fragment;

    public DuplicateWarningObserver(NewProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        Boolean bool = (Boolean) o;
        // Null is tested first because unboxing a null Boolean would throw.
        if (bool != null && bool.booleanValue()) {
            Toast.makeText(this.fragment.getContext(), R.string.haf_profiles_new_duplicate_warning, Toast.LENGTH_LONG).show();
        }
    }
}
