/*
 * Tariff list adapter whose details follow an info box LiveData. A MediatorLiveData copies each
 * new box's details and then reloads the filter configuration.
 */
package app.tariff;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.push.subscription.Identifiable;
import app.tariff.TariffBuilder.TariffDetails;

import java.util.List;

public final class InfoBoxViewModel extends TariffListAdapter {
    public final LiveData<List<Identifiable>> tariffListData = new MediatorLiveData<>();
    public final MediatorLiveData<TariffDetails> tariffData = new MediatorLiveData<>();

    public InfoBoxViewModel(final Context context, MutableLiveData<TariffBuilder.TariffInfoBox> tariffInfoBox) {
        super(context);
        // MediatorLiveData observes its sources only while it has active observers, so the details
        // stay unset until something observes tariffLiveData.
        tariffData.addSource(tariffInfoBox, new Observer<TariffBuilder.TariffInfoBox>() {
            @Override
            public final void onChanged(TariffBuilder.TariffInfoBox tariffInfoBox) {
                // setValue delivers to observers synchronously, so they see the new details before
                // loadFilterConfig runs.
                InfoBoxViewModel.this.tariffData.setValue(tariffInfoBox.details);
                InfoBoxViewModel.this.loadFilterConfig();
            }
        });
    }

    @Override
    public LiveData<TariffDetails> tariffLiveData() {
        return tariffData;
    }

    @Override
    public LiveData<List<Identifiable>> tariffListLiveData() {
        return tariffListData;
    }
}
