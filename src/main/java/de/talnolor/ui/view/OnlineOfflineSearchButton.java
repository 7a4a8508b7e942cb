package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import app.core.HomeSettings;

import de.talnolor.common.R;

/**
 * The search button of a request form. It starts the search; while the app is in offline mode it
 * shows so, because the search then runs on the device's own data.
 */
public class OnlineOfflineSearchButton extends Button {

    public OnlineOfflineSearchButton(Context context) {
        this(context, null);
    }

    public OnlineOfflineSearchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
        updateMode();
    }

    /** Starts the search on a tap. */
    public void setOnSearchListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateMode();
    }

    private void updateMode() {
        HomeSettings settings = isInEditMode() ? null : HomeSettings.getInstance();
        boolean offline = settings != null && settings.isOfflineMode();
        setText(offline ? R.string.haf_search_offline : R.string.haf_search);
    }
}
