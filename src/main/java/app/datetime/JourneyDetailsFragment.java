/*
 * Shows one journey part's stops in a RecyclerView through a JourneyDetailsAdapter, together with
 * header, footer and header-info message adapters built from MessageMapping containers over the
 * part's stop data. A refresh binds the part to HttpRequest with this fragment as listener; the
 * callbacks onFinish, onFailure and onSuccess update the flag, adapters and map and lead to
 * updateView, which pushes the refreshing state, placeholder and quick-action state into the
 * views. setJourney swaps in a new part and rebuilds the message adapters, while
 * updateHeaderAndFooter composes the HTML note, sets header and footer visibility and scrolls to
 * the chosen stop. The adapter's update timer follows onPause and onResume.
 */
package app.datetime;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback2.ProgressListener;
import app.callback2.ResultListener;
import app.common.AppUtils;
import app.common.BitmapUtils;
import app.common.FragmentTracker;
import app.common.ViewUtilsKt;
import app.common.WalkProduct;
import app.config.messages.MessageMapping;
import app.connection.details.JourneyDetailsAdapter;
import app.connection.details.StationBoardFooterData;
import app.core.AppComponents;
import app.core.AppConfig;
import app.events.request.RequestError;
import app.push.net.HttpRequest;
import app.push.reminder.PushConnectionScreen;
import app.push.subscription.Journey;
import app.push.subscription.Part;
import app.push.subscription.Stopover;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.ui.view.JourneyDirectionView;
import de.talnolor.ui.view.QuickactionView;
import de.talnolor.ui.view.StopSequenceHeaderView;
import app.core.TalnolorBaseActivity;

public class JourneyDetailsFragment extends Fragment implements ProgressListener, ResultListener, JourneyDetailsAdapter.Listener {

    public interface ItemClickListener {
        void onItemClick(Stopover stopInfo, View view);
    }

    public AppComponents host;
    public Part journey;
    /**
     * Stop to scroll to; matched against list items by location in scrollToCurrentStop.
     */
    public Stopover stop;
    public JourneyDetailsFragment.JourneyDetailsHost hostListener;
    public JourneyDetailsScreen featureFlags;
    public JourneyDetailsAdapter adapter;
    public RecyclerView recyclerView;

    public StationBoardFooterData<Journey> headerAdapter;
    public StationBoardFooterData<Journey> footerAdapter;
    public StationBoardFooterData<Journey> headerInfoAdapter;

    /**
     * True from refresh until a callback clears it; shown as a spinner and makes isReady false.
     */
    public boolean refreshing;
    public SwipeRefreshLayout refreshLayout;
    public JourneyQuickActions quickActions;

    public View pushView;
    public ViewGroup rootView;
    public JourneyDirectionView directionView;
    public StopSequenceHeaderView headerView;

    /**
     * Handed to the adapter in setupListeners, so it has to be set before that runs to take
     * effect.
     */
    public ItemClickListener itemClickListener;

    public JourneyDetailsFragment(AppComponents host,
                           Part journey,
                           Stopover stop,
                           JourneyDetailsScreen featureFlags, JourneyDetailsHost hostListener) {
        this.host = host;
        this.journey = journey;
        this.stop = stop;
        this.featureFlags = featureFlags;
        this.hostListener = hostListener;

        // With a null part the three message adapters stay null until setJourney builds them.
        if (journey != null) {
            MessageMapping mappings = MessageMapping.getInstance(host.getContext());
            headerAdapter = new StationBoardFooterData<>(host.getContext(), mappings.containers.get("JourneyDetailsHeader"), getJourneyDetails());
            footerAdapter = new StationBoardFooterData<>(host.getContext(), mappings.containers.get("JourneyDetailsFooter"), getJourneyDetails());
            headerInfoAdapter = new StationBoardFooterData<>(host.getContext(), mappings.containers.get("JourneyDetailsHeaderInfo"), getJourneyDetails());
        }
        // waits until no one else holds the tracker's lock
        synchronized (FragmentTracker.getInstance()) {
        }
    }

    public boolean isReady() {
        // Gates the quick actions and the push view; false while loading or when no stop data
        // exists.
        return !refreshing && getJourneyDetails() != null;
    }

    public void setJourney(Part journey) {
        // A destroyed fragment keeps its old part and its views are not touched.
        if (androidx.lifecycle.Lifecycle.State.DESTROYED.equals(getLifecycle().getCurrentState())) {
            return;
        }
        this.journey = journey;
        refreshing = false;
        MessageMapping mappings = MessageMapping.getInstance(host.getContext());
        // These are new adapter instances, so setupAdapter and the direction view below must be
        // pointed at them.
        headerAdapter = new StationBoardFooterData<>(host.getContext(), mappings.containers.get("JourneyDetailsHeader"), getJourneyDetails());
        footerAdapter = new StationBoardFooterData<>(host.getContext(), mappings.containers.get("JourneyDetailsFooter"), getJourneyDetails());
        headerInfoAdapter = new StationBoardFooterData<>(host.getContext(), mappings.containers.get("JourneyDetailsHeaderInfo"), getJourneyDetails());
        setupAdapter();
        if (directionView != null) {
            directionView.setMessageAdapter(headerInfoAdapter);
        }
        updateHeaderAndFooter();
        host.getMapController().refresh();
    }

    public final Journey getJourneyDetails() {
        // Null when no part is set; callers treat this null as nothing to show.
        return journey != null ? this.journey.getAllStops() : null;
    }

    @Override
    public void onFinish() {
        // Runs the whole update as one block through runOnMainThread: clears the flag and feeds
        // the fresh stop data to every adapter before notifying.
        AppUtils.runOnMainThread(() -> {
            refreshing = false;
            adapter.setJourney(getJourneyDetails());
            headerAdapter.setHolder(getJourneyDetails());
            headerAdapter.reload();
            footerAdapter.setHolder(getJourneyDetails());
            footerAdapter.reload();
            if (headerInfoAdapter != null) {
                headerInfoAdapter.setHolder(getJourneyDetails());
                headerInfoAdapter.reload();
            }
            updateHeaderAndFooter();
            host.getMapController().refresh();
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onFailure(Part part) {
        // Treats the delivered part as the new journey via setJourney, which also clears the
        // refreshing flag.
        AppUtils.runOnMainThread(() -> setJourney(part));
    }

    @Override
    public void onSuccess(RequestError requestError) {
        refreshing = false;
        CharSequence errorText = app.util.AppUtils.getErrorText(host.getContext(), requestError);
        if (adapter != null) {
            // The adapter keeps the text even when no toast is shown.
            adapter.errorText = errorText;
        }
        // A toast appears only when earlier stop data is still present and the fragment is
        // visible.
        if (getJourneyDetails() != null && this.isVisible()) {
            ViewUtilsKt.showToastOnUiThread(getContext(), errorText, Toast.LENGTH_SHORT);
        }
        // Skipped once detached, since updateView works on the fragment's views.
        if (isAdded()) {
            scheduleUpdate();
        }
    }

    public void updateView() {
        // With pull or hybrid refresh enabled the SwipeRefreshLayout spinner shows the state;
        // otherwise the adapter shows it.
        if (AppConfig.instance.isRefreshModePullOrHybrid() && featureFlags.canRefresh()) {
            if (refreshLayout != null) {
                // Posted so the spinner change runs on the layout's message queue.
                refreshLayout.post(() -> refreshLayout.setRefreshing(refreshing));
            }
        } else {
            adapter.refreshing = refreshing;
        }
        if (directionView != null) {
            directionView.setMessageAdapter(headerInfoAdapter);
        }
        if (adapter != null) {
            // Placeholder only when idle with no data: refreshing true or details present both
            // hide it.
            adapter.showPlaceholder = !refreshing && getJourneyDetails() == null;
            // Created once and reused on later updates.
            if (this.quickActions == null) {
                this.quickActions = new JourneyQuickActions();
            }
            adapter.quickActions = quickActions;
            adapter.quickActionsEnabled = isReady();
        }
        if (pushView != null) {
            updatePushVisibility(pushView);
        }
        ((JourneyDetailsScreen.JourneyDetailsDetailsListener) hostListener).onDataChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        // Without a part nothing is requested and the flag stays false, so the next updateView
        // shows no spinner.
        refreshing = journey != null;
        if (journey != null) {
            this.journey.bind(HttpRequest.getInstance(host.getContext()), this);
        }
        // Updates the views at once so the spinner appears before results arrive.
        scheduleUpdate();
    }

    public final void scheduleUpdate() {
        AppUtils.runOnMainThread(this::updateView);
    }

    public final void updatePushVisibility(View pushReminderView) {
        // Push flag 4 and push mode ALL or NORMAL must both be configured; showPushAction repeats
        // this test.
        boolean isCancellationPossible = AppConfig.instance.hasPushFlag(4)
                && (AppConfig.instance.isJourneyPushFor(MainConfig.JourneyPushMode.ALL) || AppConfig.instance.isJourneyPushFor(MainConfig.JourneyPushMode.NORMAL));
        // isReady implies a part is set, so isCancelled is reached only with journey non-null.
        if (isCancellationPossible && isReady() && journey.isCancelled()) {
            pushReminderView.setVisibility(View.VISIBLE);
        } else {
            pushReminderView.setVisibility(View.GONE);
        }
    }

    public void showDetails(int historyIndex) {
        PushConnectionScreen screen = new PushConnectionScreen(host, journey, featureFlags, historyIndex);
        // A non-negative index from a list position shows the screen directly; the -1 from
        // ReloadClickListener navigates forward to it instead.
        if (historyIndex >= 0) {
            screen.show();
        } else {
            host.getNavigator().navigateTo(screen, featureFlags, TalnolorBaseActivity.MODE_FORWARD);
        }
    }

    public final void setupAdapter() {
        // The adapter outlives view re-creation; later calls only swap in the current header and
        // footer adapters.
        if (adapter == null) {
            adapter = new JourneyDetailsAdapter(getActivity(), headerAdapter, footerAdapter);
        } else {
            adapter.header = headerAdapter;
            adapter.footer = footerAdapter;
        }

        // Without a part the adapter is not attached to the RecyclerView and no listeners are set.
        if (journey == null) {
            return;
        }

        adapter.walkProduct = new WalkProduct(getContext(), journey, journey.getOrigin());

        // Only a primary part puts its stops into the adapter list.
        if (journey.isPrimary()) {
            adapter.setJourney(getJourneyDetails());
        }
        // recyclerView must already exist, so this path needs onCreateView to have run.
        recyclerView.setAdapter(adapter);

        setupListeners();
    }

    public final void setupListeners() {
        if (adapter != null) {
            // Reload in the adapter and a tap on the push view both open the details screen
            // through showDetails(-1).
            adapter.reloadListener = new ReloadClickListener();
            adapter.actionListener = new ActionClickListener();
            adapter.listener = this;
            adapter.positionClickListener = (view, index) -> showDetails(index);
            adapter.itemClickListener = itemClickListener;
        }
        if (pushView != null) {
            pushView.setOnClickListener(new ReloadClickListener());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter kept in a field so it holds no link to the destroyed views;
        // onCreateView attaches it again.
        recyclerView.setAdapter(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View journeyDetailsLayout = inflater.inflate(de.talnolor.android.R.layout.haf_screen_journey_details_container, container, false);
        rootView = (ViewGroup) journeyDetailsLayout;
        // Found before setupAdapter, which attaches the adapter to it.
        recyclerView = rootView.findViewById(de.talnolor.android.R.id.rv_journey_details);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        setupAdapter();

        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new RefreshListener());
            ViewUtilsKt.setSwipeRefreshColors(refreshLayout);
            // Swipe is disabled unless pull or hybrid refresh is configured and the screen allows
            // refreshing, the same test as in updateView.
            refreshLayout.setEnabled(AppConfig.instance.isRefreshModePullOrHybrid() && featureFlags.canRefresh());
        }
        // Searched from the top of the view hierarchy rather than from rootView alone.
        directionView = rootView.getRootView().findViewById(R.id.journey_details_head);
        pushView = rootView.findViewById(R.id.text_journey_set_push);
        if (pushView != null) {
            updatePushVisibility(pushView);
        }
        headerView = rootView.findViewById(R.id.connection_overview_summary_header);
        setupListeners();
        scheduleUpdate();
        return rootView;
    }

    public final void updateHeaderAndFooter() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Scheduled first so updateView runs even when the fragment is hidden and the rest
                // is skipped.
                scheduleUpdate();
                if (!isVisible()) {
                    return;
                }
                if (journey != null) {
                    if (headerView != null) {
                        headerView.setData(getJourneyDetails());
                    }
                    if (adapter != null) {
                        Context context = host.getContext();
                        Part part = journey;
                        Resources resources = context.getResources();
                        String representative = "";

                        // Each non-empty note resource is wrapped in haf_note_content_format and
                        // appended; empty strings add nothing.
                        if (resources.getString(R.string.haf_note_without_liability).length() > 0) {
                            representative += resources.getString(
                                    R.string.haf_note_content_format,
                                    resources.getString(R.string.haf_note_without_liability)
                            );
                        }

                        if (resources.getString(R.string.haf_note_no_guarantee).length() > 0) {
                            representative += resources.getString(
                                    R.string.haf_note_content_format,
                                    resources.getString(R.string.haf_note_no_guarantee)
                            );
                        }

                        if (resources.getString(R.string.haf_note_copyright).length() > 0) {
                            representative += resources.getString(
                                    R.string.haf_note_content_format,
                                    resources.getString(
                                            R.string.haf_note_copyright,
                                            AppUtils.getBuildYear()
                                    )
                            );
                        }

                        // The footwalk note is added only for primary parts whose stops contain a
                        // footwalk.
                        if (part.isPrimary() && app.util.AppUtils.hasFootwalk(part.getAllStops())) {
                            representative += resources.getString(R.string.haf_note_content_format, resources.getString(R.string.haf_stop_cancelled_html));
                        }

                        if (representative.length() > 0) {
                            // The heading is prepended only when at least one note was added, so
                            // no notes leave an empty string.
                            representative = resources.getString(R.string.haf_note_head_format, resources.getString(R.string.haf_note_head)) + representative;
                        }

                        // Parsed as HTML; DrawableImageGetter supplies the images referenced by
                        // img tags.
                        adapter.note = Html.fromHtml(representative, new BitmapUtils.DrawableImageGetter(context), null);
                    }

                }

                if (adapter != null) {
                    // Header and footer rows show only for a primary part whose message adapter
                    // has entries.
                    adapter.headerVisible = journey != null && journey.isPrimary() && headerAdapter.getCount() > 0;
                    adapter.footerVisible = journey != null && journey.isPrimary() && footerAdapter.getCount() > 0;
                }

                // Scrolling is on unless config sets JOURNEY_DETAILS_SCROLL_TO_STOP to false.
                if (AppConfig.instance.getBoolean("JOURNEY_DETAILS_SCROLL_TO_STOP", true)) {
                    scrollToCurrentStop(JourneyDetailsFragment.this);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public static void scrollToCurrentStop(JourneyDetailsFragment fragment) {
        // -1 means no match, and then no scroll is scheduled.
        int destination = -1;

        if (fragment.stop != null) {
            // Linear search for the first item at the same location as the fragment's stop; with
            // stop null nothing is searched.
            for (int i = 0; i < fragment.adapter.items.size(); i++) {
                if (fragment.adapter.items.get(i).stopInfo.getLocation().equals(fragment.stop.getLocation())) {
                    destination = i;
                    break;
                }
            }
        }

        if (destination >= 0) {
            AppUtils.runOnMainThread(new ScrollToStopTask(fragment, destination));
        }
    }

    @Override
    public void onPause() {
        // The timer stops while paused and restarts in onResume after the header and footer are
        // refreshed.
        adapter.updateTimer.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHeaderAndFooter();
        adapter.updateTimer.start();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // No custom animation resource, so the default behaviour applies.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((JourneyDetailsScreen.JourneyDetailsDetailsListener) hostListener).updateMenuVisibility();
                // Handler bound to the looper of the thread running onAnimationEnd.
                final Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ((JourneyDetailsScreen.JourneyDetailsDetailsListener) hostListener).setFullscreen(false);
                        handler.removeCallbacks(this);
                    }
                };
                handler.postDelayed(runnable, 300);
            }
        });

        // Wrapped in an AnimationSet with a shared interpolator and returned in place of the
        // loaded animation.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation);
        return set;
    }

    public class JourneyQuickActions extends QuickactionView.ActionConfig {
        public AppConfig config = AppConfig.instance;

        @Override
        public boolean showMapAction() {
            // Needs USE_MAPS on, debug off and JOURNEY_DETAILS_MAP_COMMAND explicitly false; with
            // both keys unset the defaults give true && ... && !true, so the action is hidden.
            return config.getBoolean("USE_MAPS", true)
                    && !AppUtils.debugEnabled
                    && !config.getBoolean("JOURNEY_DETAILS_MAP_COMMAND", true);
        }

        @Override
        public boolean showPushAction() {
            boolean isCancellationPossible = config.hasPushFlag(4)
                    && (config.isJourneyPushFor(MainConfig.JourneyPushMode.ALL) || config.isJourneyPushFor(MainConfig.JourneyPushMode.NORMAL));
            // Same conditions as updatePushVisibility.
            return isCancellationPossible && isReady() && journey.isCancelled();
        }
    }

    /**
     * Map button handler; forwards to the host listener's showMap.
     */
    public class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ((JourneyDetailsScreen.JourneyDetailsDetailsListener) hostListener).showMap();
        }
    }

    public class ReloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showDetails(-1);
        }
    }

    /**
     * The swipe gesture runs the same refresh as refresh().
     */
    public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            refresh();
        }
    }

    /**
     * Declared empty; updateView and onCreateAnimation cast hostListener to
     * JourneyDetailsScreen.JourneyDetailsDetailsListener for their calls.
     */
    public interface JourneyDetailsHost {

    }
}
