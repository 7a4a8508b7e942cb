package app.tariff.search;

import app.common.UiThreadUtils;
import app.events.request.ResolveStatus;
import app.tariff2.TariffRequestParams;

import de.talnolor.data.Location;

import l.n.b.Intrinsics;

/**
 * Checks the form off the main thread, then reports either the missing input or the finished
 * request params.
 */
public final class SearchTask implements Runnable {
    public final SearchState request;
    public final TariffFilter2 filter;
    public final SearchCallback callback;

    public SearchTask(SearchState request,
               TariffFilter2 filter,
               SearchCallback callback) {
        Intrinsics.d(request, "request");
        Intrinsics.d(filter, "filter");
        Intrinsics.d(callback, "callback");
        this.request = request;
        this.filter = filter;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A location counts as missing only if its field is shown and the filter sets neither
        // start=1 nor isDefault. When isDefault is set, every check passes.
        boolean missingStart = this.request.startLocation.d() == null
                && !this.filter.hideStart
                && !this.filter.startFlag
                && !this.filter.isDefault;
        boolean missingTarget = this.request.targetLocation.d() == null
                && !this.filter.hideTarget
                && !this.filter.startFlag
                && !this.filter.isDefault;
        // Both missing maps to kind 0, start only to kind 1, and target only to kind 2.
        if (missingStart && missingTarget) {
            Runnable runnable = new InputErrorNotifier( 0, this);
            UiThreadUtils.runOnMainThread(runnable);
        } else if (missingStart) {
            Runnable runnable = new InputErrorNotifier( 1, this);
            UiThreadUtils.runOnMainThread(runnable);
        } else if (missingTarget) {
            Runnable runnable = new InputErrorNotifier( 2, this);
            UiThreadUtils.runOnMainThread(runnable);
        } else {
            final TariffRequestParams paramsTalnolor = new TariffRequestParams(
                    this.request.startLocation.d(),
                    this.request.targetLocation.d(),
                    this.request.dateState.d(),
                    this.request.context);

            // Both callbacks run on the main thread because they show toasts and navigate.
            UiThreadUtils.runOnMainThread(new Runnable() {

                @Override
                public final void run() {
                    callback.onSearchResult(paramsTalnolor);
                }

            });
        }
    }

    public interface SearchCallback {
        void onSearchResult(TariffRequestParams paramsTalnolor);

        void onIncompleteInput(SearchState searchState,
                               ResolveStatus status, Location location);
    }

}
