package app.connection.overview;

import android.view.View;

/**
 * A tap on the dark overlay behind the open group list closes the list.
 */
public class GroupOverlayClickListener implements View.OnClickListener {
    public final ConnectionResultsFragment fragment;

    public GroupOverlayClickListener(ConnectionResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The group tabs' expand tile holds the list's toggle (set up with the group selector).
        View.OnClickListener toggle = fragment.groupSelector != null ? fragment.groupSelector.getTabAdapter().expandListener : null;
        if (toggle instanceof GroupListToggleListener) {
            ((GroupListToggleListener) toggle).setOpen(false);
        }
    }
}
