package de.talnolor.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import android.widget.TextView;

import app.connection.ConnectionRequest;
import app.core.AppComponents;
import app.data.location.CacheRegistry;
import app.ui.view.ConnectionHeaderUpdater;
import app.ui.view.FavoriteMenuListener;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.data.Location;

/**
 * The head of a list of connections: from where to where, and when (departure or arrival), with a
 * favourite button whose menu saves or removes the request, the start or the destination as a
 * favourite.
 */
public class ConnectionOverviewHeaderView extends LinearLayout {

    /** Handles the favourite menu for the header: the header shows the new state afterwards. */
    public static class HeaderMenuHandler {
        public final ConnectionOverviewHeaderView owner;

        public HeaderMenuHandler(ConnectionOverviewHeaderView owner) {
            this.owner = owner;
        }

        /** Called after a favourite was saved (true) or removed. */
        public void onFavoriteChanged(boolean saved) {
            owner.updateFavoriteButton();
        }
    }

    /** The request shown. */
    public ConnectionRequest request;

    private final TextView routeView;
    private final TextView timeView;
    public final ImageButton favoriteButton;
    private final HeaderMenuHandler menuHandler = new HeaderMenuHandler(this);

    public ConnectionOverviewHeaderView(Context context) {
        this(context, null);
    }

    public ConnectionOverviewHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        routeView = new TextView(context);
        routeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timeView = new TextView(context);
        texts.addView(routeView);
        texts.addView(timeView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        favoriteButton = new ImageButton(context);
        favoriteButton.setBackground(null);
        favoriteButton.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(getContext(), v);
            menu.inflate(R.menu.haf_favorite_connection_request);
            menu.setOnMenuItemClickListener(new FavoriteMenuListener(menuHandler));
            menu.show();
        });
        addView(favoriteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the request: start and destination names and its time. */
    public void setData(AppComponents components, ConnectionRequest request) {
        this.request = request;
        if (request == null) {
            routeView.setText(null);
            timeView.setText(null);
            updateFavoriteButton();
            return;
        }
        routeView.setText(name(request.start) + " \u2192 " + name(request.target));
        timeView.setText(request.requestTime != null ? AppUtils.formatDate(getContext(), request.requestTime)
                + " " + AppUtils.formatTime(getContext(), request.requestTime) : null);
        setContentDescription(routeView.getText() + ", " + timeView.getText());
        updateFavoriteButton();
    }

    private static String name(Location location) {
        return location != null && location.getName() != null ? location.getName() : "";
    }

    void updateFavoriteButton() {
        new ConnectionHeaderUpdater(this).run();
    }

    /** Whether the start or the destination of the request is a stored place. */
    public boolean isFavorite() {
        return request != null && (CacheRegistry.contains(request.start) || CacheRegistry.contains(request.target));
    }

    /** The favourite button is shown while there is a request. */
    public boolean showsFavoriteButton() {
        return request != null;
    }

    public Drawable getFavoriteIcon() {
        return ContextCompat.getDrawable(getContext(), isFavorite() ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }
}
