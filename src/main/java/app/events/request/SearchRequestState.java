/*
 * ObservableState for search requests that routes every published change to the subclass's
 * applyChange. It also offers a helper that defaults a request's time from MainConfig flags.
 * Construction opens a Storage through AppUtils.getProfileByName with the given map name and fails
 * a Kotlin null check if none comes back. onValueChanged is final here, so applyChange runs only
 * after the LiveData has been updated.
 */
package app.events.request;

import app.push.subscription.TalnolorDateTime;
import app.storage.Storage;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class SearchRequestState<T extends ConnectionRequestBase> extends ObservableState<T> {
    public final String storageKey;

    public final Storage storage;

    public SearchRequestState(T initialValue, Function1<? super T, ? extends T> copy, String mapName) {
        super(initialValue, copy);
        Intrinsics.checkNotNullParameter(initialValue, "initialValue");
        Intrinsics.checkNotNullParameter(copy, "copy");
        Intrinsics.checkNotNullParameter(mapName, "mapName");
        this.storageKey = "rp";
        Storage profileByName = AppUtils.getProfileByName(mapName);
        Intrinsics.checkNotNullExpressionValue(profileByName, "StorageFactory.getMap(mapName)");
        this.storage = profileByName;
    }

    public abstract void applyChange(T t);

    /**
     * A null requestTime is left alone. With REQUEST_NOW_SETS_NOW_MODE on, which is the default, a
     * set time is cleared to null. Otherwise REQUEST_ON_START_SET_CURRENT_SEARCH_TIME replaces it
     * with now. Failing that, REQUEST_ON_START_SET_CURRENT_SEARCHTIME_IF_PAST replaces it only
     * when its getMinutes value is below now's, and with all three flags off the time is kept.
     */
    public final void applyDefaultDate(T request) {
        Intrinsics.checkNotNullParameter(request, "request");
        if (request.requestTime == null) {
            return;
        }
        TalnolorDateTime now = new TalnolorDateTime();
        if (getConfig().getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
            request.requestTime = null;
            return;
        }
        if (!getConfig().getBoolean("REQUEST_ON_START_SET_CURRENT_SEARCH_TIME", false)) {
            if (!getConfig().getBoolean("REQUEST_ON_START_SET_CURRENT_SEARCHTIME_IF_PAST", false)) {
                return;
            }
            TalnolorDateTime date = request.requestTime;
            Intrinsics.checkNotNullExpressionValue(date, "request.date");
            // Only move the request time forward if it lies in the past
            if (date.getMinutes() >= now.getMinutes()) {
                return;
            }
        }
        request.requestTime = now;
    }

    public final MainConfig getConfig() {
        MainConfig instance = MainConfig.instance;
        Intrinsics.checkNotNullExpressionValue(instance, "MainConfig.getInstance()");
        return instance;
    }

    @Override // app.events.request.ObservableState
    public final void onValueChanged(T value) {
        Intrinsics.checkNotNullParameter(value, "value");
        applyChange(value);
    }
}
