package de.talnolor.maps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.talnolor.maps.screen.BasicMapScreen;

/**
 * A view that a map screen puts in place of its footer stub (stub_map_footer) and then binds to itself.
 */
public abstract class BasicMapFooterView extends FrameLayout {
    public BasicMapFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once the view is in the screen's layout, so it can read from and act on the screen.
     */
    public abstract void bindScreen(BasicMapScreen screen);
}
