package app.main.locationoverview.model;

import androidx.lifecycle.MutableLiveData;

import app.push.subscription.ContentItem;
import app.tariff.TariffAdapter;

/**
 * The tariffs shown for a station: whether the list, its header and the tariff info box are
 * shown, the adapter of the list and the info box's content.
 */
public class TariffState {

    public final MutableLiveData<Boolean> showTariffs = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> showTariffHeader = new MutableLiveData<>(false);
    public final MutableLiveData<TariffAdapter> tariffItems = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showTariffInfo = new MutableLiveData<>(false);
    public final MutableLiveData<ContentItem> tariffInfo = new MutableLiveData<>();
}
