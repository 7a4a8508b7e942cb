package de.talnolor.maps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.talnolor.maps.screen.BasicMapScreen;

/**
 * A view that a map screen puts in place of its header stub (stub_map_header) and then binds to itself.
 */
public abstract class BasicMapHeaderView extends FrameLayout {
    public BasicMapHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once the view is in the screen's layout, so it can read from and act on the screen.
     */
    public abstract void bindScreen(BasicMapScreen screen);
}
