/*
 * Forwards item selections from a RalneVikItemView to the RalneVikView's itemListener. The
 * listener is read at selection time, and the selection is dropped when none is set.
 */
package app.ralnevik.listener;

import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.ui.ralnevik.view.RalneVikItemView;
import de.talnolor.ui.ralnevik.view.RalneVikView;

public class RalneVikItemSelectionForwarder implements RalneVikItemView.ItemSelectedListener {

    public final RalneVikView view;

    public RalneVikItemSelectionForwarder(RalneVikView view) {
        this.view = view;
    }

    @Override
    public void onItemSelected(RalneVikItem item) {
        if (view.itemListener != null) {
            view.itemListener.onItemSelected(item);
        }
    }
}
