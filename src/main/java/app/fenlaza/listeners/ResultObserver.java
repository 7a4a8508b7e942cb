package app.fenlaza.listeners;

import androidx.lifecycle.Observer;

import app.push.subscription.ItemList;
import app.push.subscription.LoadState;
import app.push.subscription.Resource;

/**
 * The state of the board's load: the fragment is loading while a load runs.
 */
public class ResultObserver implements Observer<Resource<ItemList>> {
    public final StationTableFragment fragment;

    public ResultObserver(StationTableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Resource<ItemList> result) {
        fragment.loading = result != null && result.status == LoadState.LOADING;
        fragment.updateViews();
    }
}
