package app.fenlaza.listeners;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The context of a board for its texts, and its stored preferences.
 */
public class PreferenceStore {
    public final Context context;
    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("stationtable", Context.MODE_PRIVATE);
    }
}
