package app.base.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

import app.events.request.ConnectionRequestBase;
import app.storage.Storage;
import app.util.AppUtils;

/**
 * Where the user's request shortcuts are kept: the requests themselves in the "shortcuts"
 * storage, how often each was used in the "shortcuts" preferences.
 */
public class ShortcutStore {

    public static final String NAME = "shortcuts";

    public final Storage database;
    public final SharedPreferences preferences;

    public ShortcutStore(Context context) {
        this.database = AppUtils.getProfileByName(NAME);
        this.preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The request as it is stored for a shortcut. */
    public static String save(ConnectionRequestBase request) {
        return request.serialize();
    }
}
