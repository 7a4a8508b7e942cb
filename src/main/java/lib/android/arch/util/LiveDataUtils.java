package lib.android.arch.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * Helpers for LiveData.
 */
public final class LiveDataUtils {
    private LiveDataUtils() {
    }

    /**
     * Observes the data without a lifecycle owner, on the main thread as LiveData requires; the
     * observer stays until it is removed from the data.
     */
    public static <T> void observeForever(LiveData<T> data, Observer<? super T> observer) {
        data.observeForever(observer);
    }
}
