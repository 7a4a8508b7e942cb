package app.main.ui.view;

import android.view.View;

import de.talnolor.ui.view.ProductLineView;

/**
 * Hides a section view's walk preview map while the view is not shown; it is shown again when
 * the view comes back (see ProductLineView.pendingMapShow).
 */
public class MapVisibilityUpdater implements Runnable {

    public final ProductLineView view;

    public MapVisibilityUpdater(ProductLineView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.walkPreviewView != null) {
            view.walkPreviewView.setVisibility(View.GONE);
        }
    }
}
