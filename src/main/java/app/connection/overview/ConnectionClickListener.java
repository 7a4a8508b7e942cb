/*
 * Click handler for the results screen that asks the group selector's tab adapter for its expand
 * listener and opens it.
 */
package app.connection.overview;

import android.view.View;

public class ConnectionClickListener implements View.OnClickListener {

    public final ConnectionResultsFragment fragment;

    public ConnectionClickListener(ConnectionResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        View.OnClickListener toggle = fragment.groupSelector.getTabAdapter().expandListener;
        // Any other listener type, or null, is left untouched, so the click then does nothing.
        if (toggle instanceof GroupListToggleListener) {
            ((GroupListToggleListener) toggle).setOpen(true);
        }
    }

}
