/*
 * Exposes tariff search results as LiveData for a list screen. loadFilterConfig submits a
 * TariffRequestHandler task built from the fixed search parameters. The shared callback then
 * writes the returned details and variant list into the two LiveData fields. loadingLiveData acts
 * as a guard, so a call made while it is true does nothing. On success the title LiveData is
 * cleared; on error it receives a readable error text.
 */
package app.tariff;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.core.Navigator;
import app.events.request.RequestError;
import app.push.subscription.Identifiable;
import app.push.subscription.PushAboOptions;
import app.tariff2.TariffCallback;
import app.tariff2.TariffRequestHandler;
import app.tariff2.TariffRequestParams;
import app.util.AppUtils;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SearchTariffListAdapter extends TariffListAdapter {
    public final androidx.lifecycle.MutableLiveData<TariffBuilder.TariffDetails> tariffData;
    public final androidx.lifecycle.MutableLiveData<List<Identifiable>> tariffList;
    public final TariffCallback tariffCallback;
    public final TariffRequestParams searchParams;

    public SearchTariffListAdapter(final Context context, final Navigator talnolorViewNavigation, TariffRequestParams tariffSearchRequestParams) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(talnolorViewNavigation, "talnolorViewNavigation");
        Intrinsics.checkNotNullParameter(tariffSearchRequestParams, "tariffSearchRequestParams");
        this.searchParams = tariffSearchRequestParams;
        // Only onTariffData and onError react; start, raw-data and finish events are ignored. The
        // callback reads the tariffData field only when it runs, so that field can be assigned
        // after this block.
        this.tariffCallback = new TariffCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onData(byte[] bytes) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onTariffData(PushAboOptions tariffData) {
                Intrinsics.checkNotNullParameter(tariffData, "tariffData");
                // Details are built from the captured context and navigator; the false and null
                // arguments are passed to the builder unchanged.
                SearchTariffListAdapter.this.tariffData.setValue(new TariffBuilder().buildDetails(context,
                        talnolorViewNavigation, tariffData, false, null));
                tariffList.setValue(tariffData.getVariants());
                // This calls the base implementation rather than the override below, so the
                // callback never submits a new request itself.
                SearchTariffListAdapter.super.loadFilterConfig();
                // A null title clears any error text left by an earlier failed request.
                filterTitleLiveData.setValue(null);
            }

            @Override
            public void onError(RequestError requestError) {
                // Base loading runs only if no details have arrived yet; after a success, a later
                // failure keeps the earlier result.
                if (tariffData.getValue() == null) {
                    SearchTariffListAdapter.super.loadFilterConfig();
                }
                if (requestError != null) {
                    filterTitleLiveData.setValue(AppUtils.getErrorText(context, requestError)
                            .toString());
                }
            }
        };
        this.tariffData = new androidx.lifecycle.MutableLiveData<>();
        this.tariffList = new androidx.lifecycle.MutableLiveData<>();
    }

    @Override
    public LiveData tariffLiveData() {
        return tariffData;
    }

    @Override
    public LiveData tariffListLiveData() {
        return tariffList;
    }

    @Override
    public void loadFilterConfig() {
        // While the flag is true, new calls return at once; it is set before submitting, so
        // repeated calls submit only one task.
        if (Intrinsics.areEqual(loadingLiveData.getValue(), Boolean.TRUE)) {
            return;
        }
        loadingLiveData.setValue(true);
        // Each call creates a new handler, but all of them share the same callback, so every
        // result lands in the same LiveData.
        TariffRequestHandler request = new TariffRequestHandler(context);
        request.addListener(tariffCallback);
        request.getNotifier().submit(request.new TariffTask(searchParams));
    }
}
