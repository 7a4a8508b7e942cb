/*
 * Passes index changes on to the options view's selectionListener, read at each call so a replaced
 * or cleared listener takes effect at once; with none set the change is dropped.
 */
package app.fenlaza.listeners;

import app.core.ui.view.ProductSelectionListener;

import de.talnolor.location.stationtable.StationTableOverviewOptions;

public class OptionsForwardingListener implements ProductSelectionListener {

    public final StationTableOverviewOptions options;

    public OptionsForwardingListener(StationTableOverviewOptions options) {
        this.options = options;
    }

    @Override
    public void onIndexChanged(int index) {
        if (options.selectionListener != null) {
            options.selectionListener.onIndexChanged(index);
        }
    }
}
