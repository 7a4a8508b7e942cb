/*
 * Wraps map settings as a one-argument Kotlin function, so invoking it with a zoom level sets that
 * zoom on the target. The layer and resources given to the constructor are not kept.
 */
package app.map.network;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import app.map.overlay2.MapSettings;

import de.talnolor.maps.pojo.SettingsLayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Passes a selected zoom level on to the given map settings.
 */
public final class ZoomLevelListener extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final MapSettings target;

    public ZoomLevelListener(@Nullable MapSettings target, SettingsLayer map, Resources resources) {
        // Arity 1 matches Function1.
        super(1);
        this.target = target;
    }

    @Override
    public Unit invoke(Integer integer) {
        // A null zoom or a null target makes the call do nothing; it still returns Unit.
        if(integer != null && this.target != null)
            this.target.setZoom(integer);

        return Unit.INSTANCE;
    }
}
