/*
 * Runnable that passes its ExpandView to the static ExpandView.update whenever it runs.
 */
package app.ui.view;

import de.talnolor.ui.view.ExpandView;

public class ExpandRunnable implements Runnable {
    public final ExpandView expandView;

    public ExpandRunnable(ExpandView expandView) {
        super();
        this.expandView = expandView;
    }

    @Override
    public void run() {
        ExpandView.update(this.expandView);
    }
}
