/*
 * Replaces a group's content with a message when a load fails before any list exists. The search
 * listener's onError posts it to the main thread. It writes the text into the result adapter's
 * empty view and stores that view as the only result. It then refreshes the expand view directly
 * instead of posting another refresh.
 */
package app.veldavia.expand;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ListRefresh implements Runnable {

    public final ConnectionGroupController.ConnectionSearchListener listener;
    public final CharSequence text;

    public ListRefresh(ConnectionGroupController.ConnectionSearchListener listener, CharSequence text) {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void run() {
        listener.controller.resultAdapter.setEmptyText(text);
        listener.controller.itemAdapter.setLoadingVisible(false);
        List<View> viewList = new ArrayList<>(1);
        viewList.add(listener.controller.resultAdapter.emptyView);

        listener.controller.itemAdapter.expandedViews = viewList;
        // The resulting order is [loading, empty]. getExpandViews then adds the messages and
        // button rows around it.
        viewList.add(0, listener.controller.itemAdapter.loadingView);

        listener.controller.expandView.refreshViews();
    }
}
