/*
 * Zero-argument function that reads one boolean from the default shared preferences under prefKey,
 * giving false when the key has never been written; RuntimeInfoFragment pairs it with a
 * DebugPrefWriter on the same key.
 */
package app.debug;

import android.content.Context;
import android.preference.PreferenceManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DebugPrefReader extends Lambda<Boolean> implements Function0<Boolean> {
    public final Context context;
    public final String prefKey;

    public DebugPrefReader(Context context, String prefKey) {
        super(0);
        this.context = context;
        this.prefKey = prefKey;
    }

    @Override
    public Boolean invoke() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean(this.prefKey, false);
    }
}
