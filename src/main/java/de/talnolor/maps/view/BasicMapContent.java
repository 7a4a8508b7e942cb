package de.talnolor.maps.view;

import android.content.Context;
import android.widget.RelativeLayout;

import app.livemap.MapModeController;
import app.map.overlay2.MapScreenConfig;

import de.talnolor.maps.screen.BasicMapScreen;

/**
 * Base for views laid over the map. setMode, onShow and onHide do nothing unless a subclass
 * overrides them.
 */
public abstract class BasicMapContent extends RelativeLayout {

    public BasicMapContent(Context context) {
        super(context);
    }

    public void setMode(String mode) {
        // do nothing by default
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Return the height of the bottom overlay.
     *
     * @return Height in px or 0 if there is no need for a bottom overlay
     */
    public abstract int getBottomOverlayHeight();

    public abstract void bind(BasicMapScreen mapScreen, MapModeController presenter, MapScreenConfig mapConfig);

    public abstract RelativeLayout getMapView();
}
