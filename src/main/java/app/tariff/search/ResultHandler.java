/*
 * Delivers SearchTask outcomes to the UI. Incomplete input becomes a long toast, but only while
 * the search screen is visible. A complete request opens a TariffScreen; with forceNav, that
 * screen's back action finishes the activity. Both references are weak, and nothing happens once
 * the components are gone.
 */
package app.tariff.search;

import app.common.ViewUtilsKt;
import app.core.AppComponents;
import app.events.request.ResolveStatus;
import app.tariff.ActivityFinishRunnable;
import app.tariff.TariffScreen;
import app.tariff2.TariffRequestParams;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.data.Location;

import java.lang.ref.WeakReference;

public class ResultHandler implements SearchTask.SearchCallback {
    public boolean forceNav;
    /**
     * Weak references do not keep the components or the screen reachable while a background search
     * still holds this handler.
     */
    public WeakReference<AppComponents> navigationRef;
    public WeakReference<BaseFragment> screenRef;

    public ResultHandler(AppComponents components, boolean forceNav, BaseFragment screen) {
        this.navigationRef = new WeakReference<>(components);
        this.forceNav = forceNav;
        this.screenRef = new WeakReference<>(screen);
    }

    @Override
    public void onIncompleteInput(SearchState searchState, ResolveStatus status, Location location) {
        final AppComponents nav = navigationRef.get();
        if (nav == null) {
            return;
        }
        // Checks that the screen still exists and is visible, so no toast appears after the user
        // has left the screen.
        if (screenRef.get() != null && screenRef.get()
                .isVisible()) {
            ViewUtilsKt.showToastOnUiThread(nav.getContext(),
                    AppUtils.getValidationMessage(
                            nav.getContext(), status, null), 1);
        }
    }

    @Override
    public void onSearchResult(TariffRequestParams paramsTalnolor) {
        final AppComponents nav = navigationRef.get();
        if (nav == null) {
            return;
        }
        // screenRef may already be cleared, in which case null is passed as the previous screen.
        TariffScreen targetFragment = new TariffScreen(nav, screenRef.get(), paramsTalnolor);
        if (forceNav) {
            targetFragment.backAction = new ActivityFinishRunnable(targetFragment);
        }
        // forceNav chooses navigation mode 12 instead of 7.
        nav.getNavigator().navigateTo(targetFragment, screenRef.get(),
                forceNav ? 12 : 7);
    }
}
