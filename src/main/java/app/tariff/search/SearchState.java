/*
 * Holds the mutable search inputs shared by the search screen, its listeners and SearchTask:
 * start, target, date and a context string.
 */
package app.tariff.search;

import app.core.AppConfig;
import app.push.subscription.TalnolorDateTime;

import de.talnolor.data.Location;

import androidx.lifecycle.MutableLiveData;

public final class SearchState {
    public String context;
    public final MutableLiveData<Location> startLocation;
    public final MutableLiveData<Location> targetLocation;
    public final MutableLiveData<TalnolorDateTime> dateState;

    public SearchState(String optionalContext) {
        this.context = optionalContext;
        this.startLocation = new MutableLiveData<>();
        this.targetLocation = new MutableLiveData<>();
        this.dateState = new MutableLiveData<>();
        // With the config flag off, the date starts as the current moment. With it on, the date
        // stays null, which the screen shows as "now".
        if (!AppConfig.instance
                .getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
            this.dateState.postValue(new TalnolorDateTime());
        }
    }
}
