/*
 * Lists network maps and lets the user download, open, delete or dequeue them. onCreateView builds
 * a NetworkAdapter once. When bundled tile archives still need installing, PlanLoaderThread
 * installs them before the adapter is attached. After that, onPlansChanged rebuilds the rows
 * whenever the manager's plan list changes. onStart binds to NetworkMapService and onStop unbinds
 * it, and while bound the fragment receives download progress as a service listener. Refreshes
 * started from the menu or by swiping go through NetworkMapManager.loadAsync, and
 * RefreshDoneCallback stops the spinner.
 */
package app.map.listeners;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.AppUtils;
import app.common.ViewUtilsKt;
import app.core.AppConfig;
import app.callback2.ProgressListener;
import app.events.request.RequestError;
import app.livemap.marker.TileArchiveUpdater;
import app.livemap.NetworkMapManager;
import app.map.network.NetworkAdapter;
import app.map.overlay2.NetworkMap;
import app.map.overlay2.ResourceNetworkInfo;
import app.ui.base.BaseFragment;
import app.ui.view.DividerItemDecoration;

import de.talnolor.app.menu.actions.RefreshMenuAction;
import de.talnolor.maps.NetworkMapService;
import de.talnolor.tracking.Webbug;

import app.hci.util.HciUtils;

import androidx.lifecycle.Transformations;

import java.io.Closeable;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NetworkMapFragment extends BaseFragment implements ServiceConnection, NetworkMapService.NetworkMapListener {

    public NetworkAdapter adapter;
    public BaseFragment host;
    /**
     * Set only in onServiceConnected and null until then, so every method that reaches the service
     * checks it first.
     */
    public NetworkMapService.LocalBinder mapService;

    /**
     * Map whose view is shown as a tablet overlay in debug mode. setupResumedState reopens it, and
     * the host's pending push, deleting that map, or pausing with the overlay hidden clear it.
     */
    public NetworkMap pendingNetworkMap = null;

    public final String type;
    public View rootView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * listAll, startIndex and endIndex are only passed unchanged to the NetworkAdapter
     * constructor.
     */
    public boolean listAll;
    public int startIndex;
    public int endIndex;
    public RecyclerView recyclerView;

    public NetworkMapFragment(BaseFragment host, String type, boolean listAll, int startIndex, int endIndex) {
        super();
        this.type = type;
        this.listAll = listAll;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.host = host;

        // The refresh menu action is added only when online mode is enabled and OFFLINE_ONLY is
        // not set; OFFLINE_ONLY defaults to false.
        requestMenuSetup();
        if (AppConfig.instance.isOnlineEnabled() && !AppConfig.instance.getBoolean("OFFLINE_ONLY", false)) {
            addMenuItem(new RefreshMenuAction(0, this::refreshPlans));
        }
    }

    // rebuilds the adapter's items from the configured web view entries and the network map groups
    public void onPlansChanged(List list) {
        // items and groupPositions are replaced with fresh lists, while webviewPositions is
        // cleared in place.
        adapter.items = new LinkedList<>();
        adapter.groupPositions = new LinkedList<>();
        adapter.webviewPositions.clear();
        if (!TextUtils.isEmpty(adapter.title)) {
            // The web view header is added only in grouped mode, and only when the title's
            // _WEBVIEW_GROUP_KEY_NAME setting names an existing string resource (id not 0).
            if (adapter.isGrouped && adapter.getStringResourceId(AppConfig.instance.getStringWithDefault(adapter.title + "_WEBVIEW_GROUP_KEY_NAME", null)) != 0) {
                adapter.items.add(adapter.new ResourceNetworkItem(adapter.context,
                        adapter.getStringResourceId(AppConfig.instance.getStringWithDefault(adapter.title + "_WEBVIEW_GROUP_KEY_NAME", null))));
                adapter.groupPositions.add(Integer.valueOf(adapter.items.size() - 1));
            }
            // Entries are read from index 0 up to the first missing key. With ENTRY0, ENTRY1 and
            // ENTRY3 set, only 0 and 1 are read.
            for (int i = 0; AppConfig.instance.containsKey(adapter.title + "_WEBVIEW_ENTRY" + i); i++) {
                String[] entry = AppConfig.instance.getStringArray(adapter.title + "_WEBVIEW_ENTRY" + i, "");
                String url = AppConfig.instance.getString(adapter.title + "_WEBVIEW_ENTRY_URL" + i);
                // An entry is kept only when it has exactly two names, both resolve to string
                // resources, and its URL is non-empty. Any other entry is skipped and the loop
                // goes on.
                if (entry.length == 2 && adapter.getStringResourceId(entry[0]) != 0 && adapter.getStringResourceId(entry[1]) != 0 && !TextUtils.isEmpty(url)) {
                    adapter.items.add(adapter.new TextResources(adapter.context, adapter.getStringResourceId(entry[0]), adapter.getStringResourceId(entry[1]), url));
                    adapter.webviewPositions.add(Integer.valueOf(adapter.items.size() - 1));
                }
            }
            // In grouped mode, a web view section with fewer than two items is dropped, so a
            // header with no entry (size 1) is never shown.
            if (adapter.isGrouped && adapter.items.size() < 2) {
                adapter.items.clear();
                adapter.webviewPositions.clear();
            }
        }
        // groupMap may not hold a value yet; a null map is treated as empty, leaving only the web
        // view section.
        Map<String, ResourceNetworkInfo> groups = NetworkMapManager.getInstance(adapter.context).groupMap.getValue();
        for (Map.Entry<String, ResourceNetworkInfo> group : (groups == null ? Collections.<String, ResourceNetworkInfo>emptyMap() : groups).entrySet()) {
            // A non-null label keeps only groups whose key starts with it; a null label keeps
            // every group.
            if (adapter.label != null && !group.getKey().startsWith(adapter.label)) {
                continue;
            }
            // In grouped mode, the group info becomes a header row whose position is recorded, and
            // that group's plans follow it.
            if (adapter.isGrouped) {
                adapter.items.add(group.getValue());
                adapter.groupPositions.add(Integer.valueOf(adapter.items.size() - 1));
            }
            adapter.items.addAll(NetworkMapManager.findPlans(adapter.context, group.getKey(), null));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setTitleText(context.getString(de.talnolor.common.R.string.haf_nav_title_network_map));
        // Registers a callback with the host that clears pendingNetworkMap.
        setPendingPushAfter(host, () -> pendingNetworkMap = null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view, the list and the adapter are created only on the first call and reused
        // after that. All adapter use elsewhere relies on this having run.
        if (rootView == null) {
            rootView = inflater.inflate(de.talnolor.android.R.layout.haf_screen_network_overview, container, false);
            swipeRefresh = rootView.findViewById(de.talnolor.common.R.id.swipe_refresh);
            if (swipeRefresh != null) {
                swipeRefresh.setOnRefreshListener(new RefreshListener());
                ViewUtilsKt.setSwipeRefreshColors(swipeRefresh);
                // Pull-to-refresh is enabled only in pull or hybrid refresh mode, and not when
                // OFFLINE_ONLY is set.
                swipeRefresh.setEnabled(AppConfig.instance.isRefreshModePullOrHybrid() && !AppConfig.instance.getBoolean("OFFLINE_ONLY", false));
            }

            recyclerView = rootView.findViewById(de.talnolor.common.R.id.list_networkplans);
            recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(inflater.getContext()) {
                @Override
                public boolean shouldDrawDivider(int position) {
                    // No divider is drawn for rows whose view type is 1.
                    return adapter.getItemViewType(position) != 1;
                }
            });

            adapter = new NetworkAdapter(getContext(), type, listAll, startIndex, endIndex);

            // hasPlans becomes true at the first archive map that has a bundled "<tileName>.zip"
            // in assets and is not yet downloaded. The scan stops there.
            boolean hasPlans = false;
            if (AppConfig.instance.getBoolean("NETWORKMAP_INIT_OFFLINE_PLANS", false)) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItemViewType(i) == 0) {
                        NetworkMap map = (NetworkMap) adapter.getItem(i);
                        if (map.isArchive() && hasTileFile(map.getTileName() + ".zip") && !map.isDownloaded()) {
                            hasPlans = true;
                            break;
                        }
                    }
                }
            }

            // Without such a map the list shows at once. Otherwise the loader thread attaches the
            // adapter itself after installing the archives.
            if (!hasPlans) {
                recyclerView.setAdapter(adapter);
            } else { // we init the offline plans
                new PlanLoaderThread().start();
            }

            adapter.itemClickListener = this::downloadMap;
            adapter.itemLongClickListener = new DeleteListener();
            adapter.selectListener = this::removeNetworkMap;
        }
        NetworkMapManager manager = NetworkMapManager.getInstance(requireContext());
        // The observer is tied to this fragment's view lifecycle and rebuilds the list from the
        // filtered plans.
        Transformations.map(manager.planList, input -> manager.filterPlans(null, null, input))
                .observe(getViewLifecycleOwner(), this::onPlansChanged);
        return rootView;
    }

    /**
     * Runs off the main thread. It starts one TileArchiveUpdater per eligible map, waits on lock
     * until every update has reported, deletes archives that are not up to date, and then attaches
     * the adapter on the main thread.
     */
    public class PlanLoaderThread extends Thread implements ProgressListener {

        public final Object lock = new Object();

        /**
         * started is written only by this thread. finished is raised by the progress callbacks
         * while holding lock.
         */
        public int started = 0;
        public int finished = 0;

        @Override
        public void run() {
            // Checks the flag again so the thread does nothing if the setting is off.
            if (!AppConfig.instance.getBoolean("NETWORKMAP_INIT_OFFLINE_PLANS", false)) {
                return;
            }

            if (swipeRefresh != null) {
                // View changes must run on the main thread, so the spinner update is posted there.
                new Handler(Looper.getMainLooper()).post(() -> swipeRefresh.setRefreshing(true));
            }
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItemViewType(i) == 0) {
                    NetworkMap map = (NetworkMap) adapter.getItem(i);
                    if (map.isArchive() && hasTileFile(map.getTileName() + ".zip") && !map.isDownloaded()) {
                        // Only the first eligible map creates the shared parent folder. If mkdirs
                        // fails, the loop ends with started still 0, so the wait below is skipped.
                        if (started == 0) {
                            File f = new File(map.getFilePath()).getParentFile();
                            if (f != null && !f.exists() && !f.mkdirs()) {
                                break;
                            }
                        }
                        started++;
                        Context context = getContext();
                        TileArchiveUpdater archiveUpdater = new TileArchiveUpdater(context, map.new ProgressForwarder(this), map.new ErrorAdapter());
                        archiveUpdater.start();
                    }
                }
            }
            // Waits in a loop until finished reaches started; for example, three started updates
            // need three callbacks. An interrupt ends the wait early.
            synchronized (lock) {
                while (finished < started) {
                    try {
                        lock.wait(); // wait here until all archive updates have finished
                    } catch (InterruptedException ignored) {
                        break;
                    }
                }
            }
            // now delete out-of-date plans
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItemViewType(i) == 0) {
                    NetworkMap map = (NetworkMap) adapter.getItem(i);
                    if (map.isArchive() && !map.isUpToDate()) {
                        map.delete();
                    }
                }
            }

            // now set the adapter
            new Handler(Looper.getMainLooper()).post(() -> {
                recyclerView.setAdapter(adapter);
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            });
        }

        /**
         * Each completion callback adds one to finished. When finished reaches started, the
         * waiting loader thread is woken.
         */
        @Override
        public void onSuccess(RequestError error) {
            synchronized (lock) {
                finished++;
                if (finished == started) {
                    lock.notify();
                }
            }
        }

        @Override
        public void onFinish() {
            synchronized (lock) {
                finished++;
                if (finished == started) {
                    lock.notify();
                }
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // gets called when the service is connected
        if (service instanceof NetworkMapService.LocalBinder) {
            mapService = (NetworkMapService.LocalBinder) service;
            mapService.getService().listeners.add(this);
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), NetworkAdapter.refreshMarker);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // gets called when the service is disconnected
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(requireContext(), NetworkMapService.class);
        // Binds on every start and unbinds on every stop. The listener is removed before unbinding
        // so the service stops calling back into a stopped fragment.
        requireContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapService != null) {
            mapService.getService().listeners.remove(this);
        }
        requireContext().unbindService(this);
    }

    @Override
    public void onDownloadMapChanged(Map<String, Integer> progress) {
        // The adapter receives the service's progress map, and every row is repainted with the
        // refresh payload instead of being fully rebound.
        adapter.downloadProgress = progress;
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), NetworkAdapter.refreshMarker);
    }

    @Override
    public void onNetworkMapRemoved(String id) {
        refreshItemById(id);
    }

    /**
     * An archive that is not yet downloaded is queued for download; any other map is opened in
     * NetworkMapViewFragment.
     */
    public final void downloadMap(NetworkMap networkMap) {
        if (networkMap.isArchive() && !networkMap.isDownloaded()) {
            if (mapService != null) {
                // queue the map for download unless it is queued already
                NetworkMapService service = mapService.getService();
                // contains uses NetworkMap equality. A new map gets progress 0 and every listener,
                // including this fragment, is told. processNextDownload is started only when the
                // service is idle.
                if (!service.networkMapQueue.contains(networkMap)) {
                    service.downloadProgress.put(networkMap.getId(), 0);
                    for (NetworkMapService.NetworkMapListener listener : service.listeners) {
                        listener.onDownloadMapChanged(service.downloadProgress);
                    }
                    service.networkMapQueue.add(networkMap);
                    if (!service.downloading) {
                        service.processNextDownload();
                    }
                }
            }
            // The tracking event is sent even when the service is not bound and nothing was
            // queued.
            Webbug.trackEvent("networkmap-download-pressed");
        } else {
            NetworkMapViewFragment f = new NetworkMapViewFragment(this, networkMap);
            // In debug mode the map view opens as a tablet overlay and the map is remembered for
            // resuming. Otherwise the fragment navigates to the view normally.
            if (AppUtils.debugEnabled) {
                pendingNetworkMap = networkMap;
                getTabletMapHost().showOverlay(f);
            } else {
                getNavigator().navigateTo(f, this, 7);
            }
        }
    }

    public final void refreshItemById(String id) {
        // The loop does not stop at the first match, so every row with that id is refreshed.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (!(item instanceof NetworkMap)) {
                continue;
            }

            NetworkMap map = (NetworkMap) item;
            if (map.getId().equals(id)) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Reports whether an asset exists by opening "tiles/<fileName>"; for example, "abc.zip" is
     * looked up as "tiles/abc.zip". Any exception while opening gives false, and errors on close
     * are ignored.
     */
    public final boolean hasTileFile(String fileName) {
        AssetManager assets = requireContext().getAssets();
        Closeable stream;
        try {
            stream = assets.open("tiles" + File.separator + fileName);
        } catch (Exception e) {
            return false;
        }
        try {
            stream.close();
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * A swipe gesture shows the spinner on its own, so unlike refreshPlans this listener only
     * starts the load.
     */
    public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            NetworkMapManager.loadAsync(requireContext(), new RefreshDoneCallback(NetworkMapFragment.this), true);
        }
    }

    /**
     * Used by the refresh menu action. It turns the spinner on itself because no swipe gesture
     * did.
     */
    public void refreshPlans() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
        NetworkMapManager.loadAsync(requireContext(), new RefreshDoneCallback(NetworkMapFragment.this), true);
    }

    @Override
    public void onFinished(RequestError requestError) {
        adapter.notifyDataSetChanged();

        // Every error except a cancelled request is shown as a snackbar.
        if (requestError.errorCode != RequestError.ErrorCode.CANCELLED) {
            ViewUtilsKt.createSnackbar(getView(), HciUtils.getErrorMessage(requireContext(), requestError), 0).show();
        }
    }

    public class DeleteListener implements NetworkAdapter.ItemClickListener {

        @Override
        public void onItemClick(NetworkMap map) {

            // Only downloaded maps can be deleted, and only after the user confirms. After
            // deleting, the map's rows are refreshed, and in debug mode a deleted pending overlay
            // map is forgotten before the overlay is shown again.
            if (map.isDownloaded()) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(de.talnolor.common.R.string.haf_network_delete_message)
                        .setNegativeButton(de.talnolor.common.R.string.haf_cancel, DialogDismisser.INSTANCE)
                        .setPositiveButton(de.talnolor.android.R.string.haf_ok, (dialog, which) -> {
                            map.delete();
                            refreshItemById(map.getId());
                            if (AppUtils.debugEnabled && map.equals(pendingNetworkMap)) {
                                pendingNetworkMap = null;
                                getTabletMapHost().setOverlayShown(true);
                            }
                        })
                        .create().show();
            }
        }
    }

    public void removeNetworkMap(NetworkMap networkMap) {
        if (mapService != null) {
            NetworkMapService service = mapService.getService();
            int index = 0;
            // Finds the map's position in the download queue by id, or -1 when it is not queued.
            Iterator<NetworkMap> iterator = service.networkMapQueue.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    index = -1;
                    break;
                }
                if (Objects.equals(iterator.next().getId(), networkMap.getId())) {
                    break;
                }
                index++;
            }
            // Position 0 is the download that is running. It is flagged as cancelled and
            // interrupted, and its input stream is closed so a blocked read ends. The queue and
            // the progress are left unchanged here.
            if (index == 0) {
                // the map is being downloaded right now, so cancel the running download
                TileArchiveUpdater updater = service.downloadTask;
                if (updater != null) {
                    updater.cancelled = true;
                    updater.interrupt();
                    Closeable stream = updater.inputStream;
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                return;
            }
            // A map further back is removed from the queue and the progress, listeners are told,
            // and the notification is updated. For example, with queue [A, B, C], removing C uses
            // index 2.
            if (index > 0) {
                service.downloadProgress.remove(networkMap.getId());
                for (NetworkMapService.NetworkMapListener listener : service.listeners) {
                    listener.onDownloadMapChanged(service.downloadProgress);
                }
                service.networkMapQueue.remove(index);
                service.updateNotification();
            }
        }
    }

    @Override
    public void markPaused() {
        resumed = false;
        // In debug mode, a pending map whose overlay is already hidden is forgotten, and the
        // overlay is then hidden.
        if (AppUtils.debugEnabled) {
            if (!getTabletMapHost().isOverlayShown()) {
                pendingNetworkMap = null;
            }
            getTabletMapHost().setOverlayShown(false);
        }
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        // A type-specific screen is tracked for "networkmap" and "tariffmap", and the general
        // screen is tracked every time.
        if ("networkmap".equals(type)) {
            Webbug.trackScreen(requireActivity(), "network-maps-main");
        } else if ("tariffmap".equals(type)) {
            Webbug.trackScreen(requireActivity(), "tariff-maps-main");
        }
        Webbug.trackScreen(requireActivity(), "networkmaps-main");

        if (AppUtils.debugEnabled) {
            // Sends the remembered map back through downloadMap, which opens it again when it is
            // already available.
            if (pendingNetworkMap != null) {
                downloadMap(pendingNetworkMap);
            }
        }
    }
}
