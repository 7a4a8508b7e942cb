/*
 * Observer for profile store errors on the new-profile screen: each non-null RequestError is
 * turned into its error text and shown as a short toast.
 */
package app.datetime;

import android.widget.Toast;

import app.events.request.RequestError;
import app.util.AppUtils;

import androidx.lifecycle.Observer;

public class ProfileErrorObserver implements Observer {
    public final NewProfileFragment fragment;

    public ProfileErrorObserver(NewProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        RequestError requestError = (RequestError) o;
        // Null values are ignored.
        if (requestError != null) {
            Toast.makeText(this.fragment.getContext(), AppUtils.getErrorText(this.fragment.getContext(), requestError), Toast.LENGTH_SHORT).show();
        }
    }
}
