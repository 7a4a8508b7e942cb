/*
 * Maps a message level to the LiveData of results it should show: departure results for DEPARTURE
 * and arrival results for ARRIVAL. Any other level returns null, and a null level throws a
 * NullPointerException at the switch.
 */
package app.fenlaza;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;

import app.push.subscription.ItemList;
import app.push.subscription.Resource;

/**
 * Chooses the result source for the given mode.
 */
public class ModeSourceFunction implements Function<MessageLevel, LiveData<Resource<ItemList>>> {
    public final StationTableViewModel viewModel;

    public ModeSourceFunction(StationTableViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public LiveData<Resource<ItemList>> apply(MessageLevel m) {
        switch (m) {
            case DEPARTURE:
                return viewModel.sources.departureResults;
            case ARRIVAL:
                return viewModel.sources.arrivalResults;
        }
        return null;
    }
}
