package app.main.ui.view;

import de.talnolor.ui.view.ProductLineView;

/**
 * Applies a section view's expanded state again, e.g. once its preview map is ready.
 */
public class ExpandedRefresher implements Runnable {

    public final ProductLineView view;

    public ExpandedRefresher(ProductLineView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setExpanded(view.expanded);
    }
}
