/*
 * Tariff list adapter for one connection, whose tariff details are built once at construction and
 * exposed as LiveData. Loading the filter configuration may refresh the connection's tariff first.
 * When the global tariff refresh mode is TARIFF_SCREEN, it raises the loading flag, runs a
 * TariffUpdateTask on the connection and only then runs the base filter load. Otherwise the base
 * load runs at once.
 */
package app.tariff;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.core.Navigator;
import app.push.subscription.Connection;

import de.talnolor.app.MainConfig;
import de.talnolor.tariff.TariffUpdateTask;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshingTariffListAdapter extends FixedTariffListAdapter {

    public final LifecycleOwner lifecycleOwner;
    public final Connection connection;

    public final LiveData<TariffBuilder.TariffDetails> tariffLiveData;

    @Override
    public LiveData<TariffBuilder.TariffDetails> tariffLiveData() {
        return this.tariffLiveData;
    }

    @Override
    public void loadFilterConfig() {
        MainConfig mainConfig = MainConfig.instance2;
        Intrinsics.checkNotNullExpressionValue(mainConfig, "MainConfig.getInstance()");
        if (mainConfig.getTariffRefreshMode() == MainConfig.TariffRefreshMode.TARIFF_SCREEN) {
            // Raised before the update task starts; the base load posts false once the filter
            // config has been read.
            this.loadingLiveData.postValue(true);
            new TariffUpdateTask(this.lifecycleOwner, this.context, new TariffUpdateTask.OnUpdateListener() {
                @Override
                public final void onUpdated(boolean updated) {
                    // Runs whatever the updated flag says, so the filter info is loaded after
                    // every completed update.
                    RefreshingTariffListAdapter.super.loadFilterConfig();
                }
            }).execute(this.connection);
            // Returning here keeps the base load from running a second time before the update
            // finishes.
            return;
        }
        super.loadFilterConfig();
    }

    public RefreshingTariffListAdapter(LifecycleOwner lifecycleOwner,
                                       Context context,
                                       Navigator navigator,
                                       Connection connection) {
        super(context, navigator, connection.getTariff());
        Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(navigator, "talnolorViewNavigation");
        Intrinsics.checkNotNullParameter(connection, "connection");
        Intrinsics.checkNotNullExpressionValue(connection.getTariff(), "connection.tariff");

        this.lifecycleOwner = lifecycleOwner;
        this.connection = connection;

        TariffBuilder builder = new TariffBuilder();
        // Details are built from the tariff as it is at construction. Nothing in this class posts
        // a new value later, so tariffLiveData keeps this first value even after an update task
        // runs.
        TariffBuilder.TariffDetails tariffDetails = builder.buildDetails(context, navigator, this.connection.getTariff(), false, this.connection.getReconstructionKey());
        this.tariffLiveData = new MutableLiveData<>(tariffDetails);
    }
}
