/*
 * Checks on a worker thread whether the search state is complete, then reports the outcome on the
 * main thread. It either reports which locations are missing through InputErrorNotifier or passes
 * built TariffRequestParams to the callback. Exactly one callback is posted per run.
 */
package app.tariff.search;

import app.common.AppUtils;
import app.events.request.ResolveStatus;
import app.tariff2.TariffRequestParams;

import de.talnolor.data.Location;

import kotlin.jvm.internal.Intrinsics;

public final class SearchTask implements Runnable {
    public final SearchState request;
    public final TariffFilterString filter;
    public final SearchCallback callback;

    public SearchTask(SearchState request,
               TariffFilterString filter,
               SearchCallback callback) {
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(filter, "filter");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.request = request;
        this.filter = filter;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A location counts as missing only when it is null, the filter does not hide it, the
        // start flag is unset and the filter is not default. For example, with filter "sHide=1"
        // and no start, hideStart is true, so the start is not missing. Any filter carrying trfCtx
        // is default, so nothing is ever missing for it.
        boolean missingStart = this.request.startLocation.getValue() == null
                && !this.filter.hideStart
                && !this.filter.startFlag
                && !this.filter.isDefault;
        boolean missingTarget = this.request.targetLocation.getValue() == null
                && !this.filter.hideTarget
                && !this.filter.startFlag
                && !this.filter.isDefault;
        // Both missing is tested first, so that case reports one combined status instead of two.
        if (missingStart && missingTarget) {
            Runnable runnable = new InputErrorNotifier( 0, this);
            AppUtils.runOnMainThread(runnable);
        } else if (missingStart) {
            Runnable runnable = new InputErrorNotifier( 1, this);
            AppUtils.runOnMainThread(runnable);
        } else if (missingTarget) {
            Runnable runnable = new InputErrorNotifier( 2, this);
            AppUtils.runOnMainThread(runnable);
        } else {
            // Values are read with getValue on this worker thread; a null date is passed through
            // unchanged.
            final TariffRequestParams paramsTalnolor = new TariffRequestParams(
                    this.request.startLocation.getValue(),
                    this.request.targetLocation.getValue(),
                    this.request.dateState.getValue(),
                    this.request.context);

            // The callback touches UI and navigation, so it is posted to the main thread.
            AppUtils.runOnMainThread(new Runnable() {

                @Override
                public final void run() {
                    callback.onSearchResult(paramsTalnolor);
                }

            });
        }
    }

    /**
     * Implemented by ResultHandler: one method for a complete request, one for a missing location.
     */
    public interface SearchCallback {
        void onSearchResult(TariffRequestParams paramsTalnolor);

        void onIncompleteInput(SearchState searchState,
                               ResolveStatus status, Location location);
    }

}
