/*
 * Gives a tariff list screen data that is fixed when the object is created. The list holds the
 * subscription options' variants, and the tariff details are built once from those same options.
 * Each is wrapped in LiveData and returned by one of the two overridden accessors.
 */
package app.tariff;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.push.subscription.Identifiable;
import app.push.subscription.PushAboOptions;
import app.core.Navigator;

import java.util.List;

public class FixedTariffListAdapter extends TariffListAdapter {
    @NonNull
    public final LiveData<List<Identifiable>> tariffListData;
    @NonNull
    public final LiveData<TariffBuilder.TariffDetails> tariffData;

    public FixedTariffListAdapter(@NonNull final Context context, @NonNull final Navigator talnolorViewNavigation, @NonNull final PushAboOptions tariff) {
        super(context);
        this.tariffListData = new MutableLiveData<>(tariff.getVariants());
        // The details are built only once, here, and this class never sets either LiveData again,
        // so observers only ever see this first value.
        this.tariffData = new MutableLiveData<>(new TariffBuilder().buildDetails(context, talnolorViewNavigation, tariff, false, null));
    }

    @Override
    public LiveData<TariffBuilder.TariffDetails> tariffLiveData() {
        return tariffData;
    }

    @Override
    public LiveData<List<Identifiable>> tariffListLiveData() {
        return tariffListData;
    }
}
