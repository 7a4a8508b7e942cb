package app.client.common.binding;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Shows the view while the observed text is not empty and hides it (GONE) otherwise.
 */
public class LiveDataVisibilityBinder implements Observer<CharSequence> {

    public final View view;

    public LiveDataVisibilityBinder(View view) {
        this.view = view;
    }

    @Override
    public void onChanged(CharSequence text) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
