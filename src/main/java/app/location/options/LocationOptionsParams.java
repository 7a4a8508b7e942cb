package app.location.options;

import android.content.Context;

/**
 * What the options model of the board request needs: the context for its texts.
 */
public class LocationOptionsParams {
    public final Context context;

    public LocationOptionsParams(Context context) {
        this.context = context;
    }
}
