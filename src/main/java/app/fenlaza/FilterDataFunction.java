package app.fenlaza;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * For a tab, whether its product filter can be shown: departures and arrivals follow their
 * filter data; the other tabs have no filter.
 */
public class FilterDataFunction implements Function<MessageLevel, LiveData<Boolean>> {
    public final StationTableViewModel model;

    public FilterDataFunction(StationTableViewModel model) {
        this.model = model;
    }

    @Override
    public LiveData<Boolean> apply(MessageLevel level) {
        if (level == MessageLevel.DEPARTURE || level == MessageLevel.ARRIVAL) {
            return model.filterVisible;
        }
        return new MutableLiveData<>(Boolean.FALSE);
    }
}
