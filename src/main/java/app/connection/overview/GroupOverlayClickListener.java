package app.connection.overview;

import android.view.View;

/**
 * A tap on the dark overlay behind the open group list closes the list.
 */
public class GroupOverlayClickListener implements View.OnClickListener {
    public final ConnectionOverviewFragment2 fragment;

    public GroupOverlayClickListener(ConnectionOverviewFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getOverlayVisibility().setValue(Boolean.FALSE);
    }
}
