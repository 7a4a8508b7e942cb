/*
 * Shows the subscribed RSS channels as a list of feed views and keeps it in step with a
 * ChannelListViewModel. onAttach creates the fetcher and view model once and starts a load.
 * onCreateView then builds the adapter and binds the loading indicator, empty view and result
 * LiveData to the view lifecycle. Each resume reloads all channels from the store into the
 * adapter, while the refresh menu item and the swipe gesture both call model.load. onPause stops
 * any running swipe animation.
 */
package app.news.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.ViewUtilsKt;
import app.core.AppConfig;
import app.news.adapter.NewsFeedAdapter;
import app.news.channel.ChannelListViewModel;
import app.news.channel.NewsActions;
import app.rss.storage.ChannelListFetcher;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.app.menu.actions.RefreshMenuAction;
import de.talnolor.common.R;
import de.talnolor.ui.view.CustomListView;

public class NewsFeedFragment extends BaseFragment {

    public NewsFeedAdapter adapter;
    public ChannelListFetcher store;
    public View view;
    public SwipeRefreshLayout refreshLayout;
    public ChannelListViewModel model;

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        // Reads channels straight from the store on every resume rather than through the view
        // model; a later result emission replaces this list again.
        adapter.setData(store.getRssStore().loadAllChannels());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This null check and the one on model keep both objects across repeated attaches, so only
        // the first attach starts an initial load.
        if (this.store == null) {
            this.store = new ChannelListFetcher(getContext());
        }

        // Set this fragment's title and request the menu.
        setTitleText(context.getString(R.string.haf_nav_title_news));
        NewsActions.createInstance(talnolorContext);
        requestMenuSetup();
        setPendingPush(null);

        // The refresh menu item is added only when the configuration allows button refresh; the
        // pull gesture is enabled separately in onCreateView.
        if (AppConfig.instance.isHybridOrButtonRefresh()) {
            addMenuItem(new RefreshMenuAction(0, () -> {
                model.load();
            }));
        }

        if (model == null) {
            model = new ChannelListViewModel(store);
            model.load();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new NewsFeedAdapter(requireContext(), getViewLifecycleOwner());

        // Inflate view and obtain an instance of the custom list view.
        view = inflater.inflate(de.talnolor.android.R.layout.haf_screen_news_feed_list, container, false);

        // Add our adapter to the custom list view.
        CustomListView listView = view.findViewById(de.talnolor.common.R.id.news_list_view);
        listView.setAdapter(adapter);

        View loadingIndicator = view.findViewById(de.talnolor.common.R.id.news_loading_indicator);
        // onCreateView reads model.loading, emptyState and result, so it depends on onAttach
        // having created the model first.
        AppUtils.bindVisibleOrGone(loadingIndicator, getViewLifecycleOwner(), model.loading);

        View empty = view.findViewById(de.talnolor.common.R.id.new_empty_view);
        AppUtils.bindVisibleOrGone(empty, getViewLifecycleOwner(), model.emptyState);

        model.result.observe(getViewLifecycleOwner(), (channels) -> {
            adapter.setData(channels);
        });

        refreshLayout = view.findViewById(R.id.swipe_refresh_news);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new NewsFeedRefreshListener());
            ViewUtilsKt.setSwipeRefreshColors(refreshLayout);
            refreshLayout.setEnabled(AppConfig.instance.isRefreshModePullOrHybrid());
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    // Specialized refresh listener used to refresh the news on swipe/pullToRefresh
    public class NewsFeedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            model.load();
            // The swipe spinner is stopped right away, and ongoing progress is shown by the
            // indicator bound to model.loading instead.
            refreshLayout.setRefreshing(false);
        }
    }
}
