/*
 * Runnable that syncs a connection header's favorite button with the header each time it runs,
 * reading showsFavoriteButton, isFavorite and getFavoriteIcon.
 */
package app.ui.view;

import android.view.View;

import de.talnolor.ui.view.ConnectionOverviewHeaderView;

public class ConnectionHeaderUpdater implements Runnable {

    public final ConnectionOverviewHeaderView header;

    public ConnectionHeaderUpdater(ConnectionOverviewHeaderView header) {
        this.header = header;
    }

    @Override
    public void run() {
        if (this.header.showsFavoriteButton()) {
            this.header.favoriteButton.setVisibility(View.VISIBLE);
            this.header.favoriteButton.setImageDrawable(this.header.getFavoriteIcon());
            // The spoken description names what a tap would do: the remove text when the
            // connection is already a favorite, the add text otherwise.
            this.header.favoriteButton.setContentDescription(this.header.getResources()
                    .getString(
                            this.header.isFavorite() ? de.talnolor.common.R.string.haf_descr_conn_remove_favorite
                                    : de.talnolor.common.R.string.haf_descr_conn_add_favorite));
        } else {
            // GONE frees the button's space instead of leaving a gap.
            this.header.favoriteButton.setVisibility(View.GONE);
        }
    }
}
