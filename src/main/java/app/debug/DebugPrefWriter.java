/*
 * One-argument function that stores the given boolean under prefKey in the default shared
 * preferences and then shows a short toast saying the change needs a restart. The write uses
 * apply, so the in-memory value changes at once while the disk write is queued, and a
 * DebugPrefReader call made right after already sees the new value.
 */
package app.debug;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.common.ViewUtilsKt;

import de.talnolor.common.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DebugPrefWriter extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final Context context;
    public final String prefKey;

    public DebugPrefWriter(Context context, String prefKey) {
        super(1);
        this.context = context;
        this.prefKey = prefKey;
    }

    @Override
    public Unit invoke(Boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean(this.prefKey, enabled).apply();
        ViewUtilsKt.showToastOnUiThread(this.context, this.context.getText(R.string.haf_debug_changes_need_restart), Toast.LENGTH_SHORT);
        return Unit.INSTANCE;
    }
}
