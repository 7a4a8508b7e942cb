package app.livemap;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import app.map.overlay2.MarkerLayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Set;

/**
 * interface to refresh LiveData for the Map
 */
public interface MapDataSource {
    /**
     * Stop observing the LiveData
     */
    void stopObserving();
    /**
     * Start observing the LiveData
     */
    public void startObserving(Context context, LifecycleOwner lifecycleOwner, Function1<? super Set<? extends MarkerLayer>, Unit> onAdded, Function1<? super Set<? extends MarkerLayer>, Unit> onRemoved);

}
