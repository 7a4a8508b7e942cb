package app.news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.ViewUtilsKt;
import app.callback2.ProgressListener;
import app.core.AppComponents;
import app.core.AppConfig;
import app.events.request.RequestError;
import app.news.adapter.NewsItemAdapter;
import app.news.channel.LoadingViewModel;
import app.news.channel.NewsChannelItem;
import app.news.channel.SingleChannelViewModel;
import app.news.channel.SubscribeResultListener;
import app.rss.storage.ChannelFetcher;
import app.rss.storage.RssChannel;
import app.rss.storage.RssItem;
import app.rss.storage.RssStore;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.app.menu.actions.RefreshMenuAction;
import de.talnolor.ui.news.view.NewsFeedView;
import de.talnolor.ui.view.CustomListView;

/**
 * A concrete BaseFragment used to show the <code>RssItem</code> instances of a single <code>RssChannel</code>
 * below a header view for the channel.
 */
public class NewsListFragment extends BaseFragment {
    /**
     * The feed view displaying the data of the channel contained in the viewModel member.
     */
    public NewsFeedView feedView;
    /**
     * Sub-class of ListAdapterBase used to inflate Rss list items into a list view.
     *
     * @see NewsItemAdapter
     */
    public final NewsItemAdapter adapter;
    /**
     * The swipe-to-refresh layout of this screen.
     */
    public SwipeRefreshLayout refreshLayout;
    /**
     * The container view holding the {@link #refreshLayout}
     */
    public View view;
    /**
     * The current channel the {@link #feedView} is displaying.
     */
    public final NewsChannelItem viewModel;
    /**
     * A reference to our own repository of news data.
     */
    public final RssStore repository;
    /**
     * Holds channelData, which fills the item list. viewModel drives the header instead.
     */
    public SingleChannelViewModel model;

    /**
     * Constructor for <code>NewsListFragment</code> objects.
     *
     * @param talnolorContext main entry point to access ui and data components.
     * @param parent       the parent fragment needed for back stack handling
     * @param channel      the <code>RssChannel</code> containing the <code>RssItem</code> instances to be displayed by this fragment.
     */
    public NewsListFragment(AppComponents talnolorContext, BaseFragment parent, RssChannel channel) {
        super(talnolorContext);
        adapter = new NewsItemAdapter(getContext());
        viewModel = new NewsChannelItem(getContext(), channel);
        viewModel.pending = true;
        model = new SingleChannelViewModel(new ChannelFetcher(getContext()), channel);

        setTitleText(channel.getTitle());

        repository = new RssStore(getContext());
        requestMenuSetup();
        // The back action hands markItemsRead to pushFragmentAfter together with the parent.
        Runnable markRead = this::markItemsRead;
        backAction = () -> pushFragmentAfter(markRead, parent);

        if (AppConfig.instance.isHybridOrButtonRefresh()) {
            // The refresh menu entry is added only if the config allows it when the fragment is
            // constructed.
            addMenuItem(new RefreshMenuAction(0, this::refreshNews));
        }
    }


    /**
     * While true, {@link #onDestroyView()} marks the channel's items as read; when false, it only resets the flag to true.
     */
    public static boolean skipUpdate = true;

    /**
     * Reloads the channel from storage, rebuilds the list and rebinds the header view.
     */
    @Override
    public void setupResumedState() {
        super.setupResumedState();
        reloadFeed();
        // Forces every row to be rebuilt. The size comes from the adapter's current data, which
        // changes only when the channelData observer calls setData.
        adapter.viewCache = new View[adapter.getCount()];
        adapter.notifyDataChanged();
        // The header is rebound because reloadFeed may have swapped the channel in viewModel.
        feedView.setViewModel(getViewLifecycleOwner(), viewModel);
    }

    /**
     * Inflates the list of RSS items and the channel header and binds them to the view models.
     *
     * @param inflater           the <code>LayoutInflater</code> object that can be used to inflate any views in the fragment
     * @param container          the <code>ViewGroup</code> parent view that the fragment's UI should be
     *                           attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view
     * @param savedInstanceState a <code>Bundle</code> representing the fragment's
     *                           previously saved state.  null is passed if this is the first time the fragment was launched.
     * @return Return a View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate view and obtain an instance of the custom list view.
        view = inflater.inflate(de.talnolor.android.R.layout.haf_screen_news_feed, container, false);

        // Add our adapter to the custom list view.
        CustomListView listView = view.findViewById(de.talnolor.common.R.id.news_list_view);
        listView.setAdapter(adapter);

        View loadingIndicator = view.findViewById(de.talnolor.common.R.id.news_loading_indicator);
        AppUtils.bindVisibleOrGone(loadingIndicator, getViewLifecycleOwner(), model.loading);

        View empty = view.findViewById(de.talnolor.common.R.id.new_empty_view);
        AppUtils.bindVisibleOrGone(empty, getViewLifecycleOwner(), model.emptyState);

        // Every new channel value replaces the adapter data and drops the cached rows.
        model.result.observe(getViewLifecycleOwner(), adapter::setData);

        feedView = view.findViewById(de.talnolor.common.R.id.news_feed_header);
        // The header view must exist in the layout, since it is not null-checked.
        feedView.setViewModel(getViewLifecycleOwner(), viewModel);

        refreshLayout = view.findViewById(de.talnolor.common.R.id.swipe_refresh_news_items);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new NewsListRefreshListener());
            ViewUtilsKt.setSwipeRefreshColors(refreshLayout);
            refreshLayout.setEnabled(AppConfig.instance.isRefreshModePullOrHybrid());
        }

        return view;
    }

    /**
     * Called when the view of this fragment is removed. If {@link #skipUpdate} is false, it is only set back to true.
     * Otherwise all unread items of the channel are marked as read and a UI update is broadcast.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // skipUpdate is static and shared by all instances. A false value skips exactly one
        // marking pass and is then reset to true.
        if (!skipUpdate) {
            skipUpdate = true;
            return;
        }

        if (viewModel != null) {
            RssChannel channel = viewModel.channel;
            RssStore store = new RssStore(getContext());
            // Only unread items are changed and stored. Items already read are not written again.
            for (int index = 0; index < channel.itemCount(); index++) {
                RssItem item = channel.getItem(index);
                if (!item.isRead()) {
                    item.setState(item.getNewState());
                    store.markItemRead(item);
                }
            }

            // Broadcast a UI update.
            Context ctx = getContext();
            // The broadcast is sent even when no item changed.
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
        }
    }

    /**
     * Same marking as onDestroyView, but it ignores skipUpdate. It is run through the back action.
     */
    public final void markItemsRead() {
        if (viewModel == null) {
            return;
        }

        RssChannel channel = viewModel.channel;
        RssStore store = new RssStore(getContext());
        for (int index = 0; index < channel.itemCount(); index++) {
            RssItem item = channel.getItem(index);
            if (!item.isRead()) {
                item.setState(item.getNewState());
                store.markItemRead(item);
            }
        }

        Context ctx = getContext();
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("de.talnolor.notification.NotificationAction.UPDATE_UI"));
    }

    /**
     * Refresh the list for the current news-channel.
     */
    public void refreshNews() {
        // reloadFeed runs in both callbacks, so storage is read again whichever callback fires.
        ProgressListener listener = new ProgressListener() {

            @Override
            public void onSuccess(RequestError requestError) {
                reloadFeed();
            }

            @Override
            public void onFinish() {
                reloadFeed();
            }
        };

        LoadingViewModel loadingViewModel = model;
        loadingViewModel.setLoading(true);
        // Fetches the channel currently held in channelData. The loading flag was set just before.
        loadingViewModel.source.fetch(loadingViewModel.result.getValue(), new SubscribeResultListener(loadingViewModel, listener));
    }

    public final void reloadFeed() {
        RssChannel channel = viewModel.channel;
        // Without a current channel there is nothing to look up, so nothing changes.
        if (channel != null) {
            try {
                // The channel is looked up by pushId. If there is no stored match, the list and
                // header stay unchanged.
                RssChannel newChannel = repository.loadChannelByPushId(channel.pushId);
                if (newChannel != null) {
                    // Set the new content for this fragments viewModel.
                    model.result.setValue(newChannel);
                    viewModel.channel = newChannel;
                    viewModel.refreshSubscribed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Specialized refresh listener used to refresh the news on swipe/pullToRefresh
    public class NewsListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            refreshNews();
            // The spinner is hidden at once. Progress shows through the indicator bound to
            // model.loading, which refreshNews sets to true.
            refreshLayout.setRefreshing(false);
        }
    }
}
