package app.connection.overview;

import android.view.View;

/**
 * The expand tile of the group tabs: a tap opens the full group list (or closes it when open).
 * The list and the dark overlay behind it are shown together; a tap on the overlay
 * (GroupOverlayClickListener) closes them again.
 */
public class GroupListToggleListener implements View.OnClickListener {
    public final ConnectionResultsFragment fragment;
    public final View overlay;
    public final View groupList;
    public boolean open;

    public GroupListToggleListener(ConnectionResultsFragment fragment, View overlay, View groupList) {
        this.fragment = fragment;
        this.overlay = overlay;
        this.groupList = groupList;
        setOpen(false);
    }

    @Override
    public void onClick(View view) {
        setOpen(!open);
    }

    public void setOpen(boolean open) {
        this.open = open;
        int visibility = open ? View.VISIBLE : View.GONE;
        if (overlay != null) {
            overlay.setVisibility(visibility);
        }
        if (groupList != null) {
            groupList.setVisibility(visibility);
        }
    }
}
