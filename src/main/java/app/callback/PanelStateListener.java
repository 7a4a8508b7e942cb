/*
 * Contract for locking a panel and applying its expanded or collapsed state.
 */
package app.callback;

import android.content.Context;

public interface PanelStateListener {

    void setLocked(boolean locked);

    boolean isLocked();

    void applyState(Context context, boolean expanded);

}
