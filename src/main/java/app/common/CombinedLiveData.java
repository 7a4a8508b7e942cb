package app.common;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * True while all of its sources are true; a source without a value or with null counts as false.
 * The value is recomputed whenever any source changes.
 */
public class CombinedLiveData extends MediatorLiveData<Boolean> {
    public final LiveData<Boolean>[] sources;

    @SafeVarargs
    public CombinedLiveData(LiveData<Boolean>... sources) {
        this.sources = sources;
        Observer<Boolean> update = value -> update();
        for (LiveData<Boolean> source : sources) {
            addSource(source, update);
        }
        // The first value is there before anyone observes, also when no source has one yet.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(combine());
        } else {
            postValue(combine());
        }
    }

    public final void update() {
        Boolean combined = combine();
        if (!combined.equals(getValue())) {
            setValue(combined);
        }
    }

    public final Boolean combine() {
        for (LiveData<Boolean> source : sources) {
            if (!Boolean.TRUE.equals(source.getValue())) {
                return false;
            }
        }
        return true;
    }
}
