/*
 * Holds one Android Context in a final field for handing to StationInfoViewModel.
 */
package app.connection.summary;

import android.content.Context;

public class ContextHolder {
    public final Context context;

    public ContextHolder(Context context){
        this.context = context;
    }
}
