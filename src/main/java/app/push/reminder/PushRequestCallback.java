/*
 * Relays the progress of a push update request to the interval screen, posting each callback's
 * work to the main thread through runOnMainThread. onStart shows the screen's progress dialog with
 * the loading layout, and onError dismisses it and shows the message. onSuccess dismisses it,
 * navigates back to the parent screen and then reports the result through the screen's callback.
 */
package app.push.reminder;

import app.push2.ProgressListener;
import app.ui.base.BaseFragment;
import app.common.AppUtils;
import app.core.Navigator;

import de.talnolor.android.R;

/**
 * Handler for change results.
 */
public class PushRequestCallback implements ProgressListener {

    public final PushIntervalScreen fragment;

    public PushRequestCallback(PushIntervalScreen intervalScreen) {
        this.fragment = intervalScreen;
    }

    @Override
    public void onError(final CharSequence errorMessage) {
        Runnable errorTask = new Runnable() {
            @Override
            public void run() {
                fragment.progressDialog.dismiss();
                PushIntervalScreen.showError(fragment, errorMessage);
            }
        };
        AppUtils.runOnMainThread(errorTask);
    }

    @Override
    public void onSuccess() {
        Runnable successTask = new Runnable() {
            @Override
            public void run() {
                fragment.progressDialog.dismiss();
                Navigator navigator = fragment.appComponents.getNavigator();
                BaseFragment parentScreen = fragment.parentScreen;
                navigator.navigateTo(parentScreen, parentScreen, 9);
                // Runs after navigation to the parent has been requested; SubscriptionsFragment
                // passes callbacks here that close the interval screen.
                fragment.callback.onResult(fragment);
            }
        };
        AppUtils.runOnMainThread(successTask);
    }

    @Override
    public void onStart() {
        Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                fragment.progressDialog.show();
                fragment.progressDialog.setContentView(R.layout.haf_load_view);
            }
        };
        AppUtils.runOnMainThread(progressTask);
    }

}
