/*
 * Handles the favorite popup menu of a connection header. It maps the clicked item to the request,
 * its start or its target, updates that favorite through CacheRegistry, then calls the header's
 * handler with the same flag.
 */
package app.ui.view;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.data.location.CacheRegistry;

import de.talnolor.common.R;
import de.talnolor.ui.view.ConnectionOverviewHeaderView;

public class FavoriteMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ConnectionOverviewHeaderView.HeaderMenuHandler handler;

    public FavoriteMenuListener(ConnectionOverviewHeaderView.HeaderMenuHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        boolean isOrigin;
        // isOrigin is true only for the three save items and false for their remove twins; for
        // example, remove_start updates the start location with false.
        isOrigin = id == R.id.menu_favorite_save_connection_request
                || id == R.id.menu_favorite_save_start || id == R.id.menu_favorite_save_destination;
        if (id == R.id.menu_favorite_save_connection_request
                || id == R.id.menu_favorite_remove_connection_request) {
            CacheRegistry.updateRequestFavorite(this.handler.owner.request, isOrigin);
        } else {
            if (id == R.id.menu_favorite_save_start
                    || id == R.id.menu_favorite_remove_start) {
                CacheRegistry.updateLocationFavorite(handler.owner.request.start, isOrigin);
            } else if (id == R.id.menu_favorite_save_destination
                    || id == R.id.menu_favorite_remove_destination) {
                CacheRegistry.updateLocationFavorite(handler.owner.request.target, isOrigin);
            } else {
                // An unknown item is reported as not handled, and onFavoriteChanged is not called.
                return false;
            }
        }
        this.handler.onFavoriteChanged(isOrigin);

        return true;
    }
}
