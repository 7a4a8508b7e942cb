package app.main.locationoverview.model;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

/**
 * The tariffs shown for a station: whether the list, its header and the tariff info box are
 * shown, the list items and the info.
 */
public class TariffState {

    public final MutableLiveData<Boolean> showTariffs = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> showTariffHeader = new MutableLiveData<>(false);
    public final MutableLiveData<List<?>> tariffItems = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showTariffInfo = new MutableLiveData<>(false);
    public final MutableLiveData<Object> tariffInfo = new MutableLiveData<>();
}
