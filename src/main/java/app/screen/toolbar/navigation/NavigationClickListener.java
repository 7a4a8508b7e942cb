package app.screen.toolbar.navigation;

import android.view.View;

import app.ui.base.BaseFragment;

/**
 * The back arrow of a screen's toolbar: the screen handles back first; otherwise a screen shown
 * as dialog is closed, any other one is left.
 */
public class NavigationClickListener implements View.OnClickListener {
    public final BaseFragment fragment;

    public NavigationClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.handleBack()) {
            return;
        }
        if (fragment.getShowsDialog()) {
            fragment.dismiss();
        } else if (fragment.getNavigator() != null) {
            fragment.getNavigator().navigateTo(null, fragment, 9);
        }
    }
}
