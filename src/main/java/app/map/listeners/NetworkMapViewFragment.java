/*
 * Shows one network map full screen in a MapView. An archive map reads tiles from a bundled zip.
 * Any other map reads tiles from the file system and downloads missing ones from a base URL taken
 * from the map's JSON. The start zoom is set so that tiles roughly cover the longer side of the
 * screen.
 */
package app.map.listeners;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.map.overlay2.NetworkMap;
import app.map.render.core.tiles.OnlineTileLayer;
import app.map.render.core.tiles.TileLayer;
import app.map.render.core.tiles.source.FileSystemTileSource;
import app.map.render.core.tiles.cache.TileCacheConfig;
import app.map.render.core.tiles.source.TileSource;
import app.map.render.core.tiles.source.ZipTileSource;
import app.map.projection.WebMercatorProjection;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;
import de.talnolor.haconmap.view.MapView;
import de.talnolor.tracking.Webbug;

public class NetworkMapViewFragment extends BaseFragment {

    public MapView mapView;
    public NetworkMap networkMap;

    public final BaseFragment parent2;

    public NetworkMapViewFragment(BaseFragment parent, NetworkMap networkMap) {
        this.parent2 = parent;
        this.networkMap = networkMap;

        // Back pushes the fragment this view was opened from.
        backAction = () -> pushFragment(parent);
        requestMenuSetup();
        // The legend action is created but hidden.
        addSimpleMenuAction(R.string.haf_title_legend_page, de.talnolor.android.R.drawable.haf_action_info, 0, this::onLegendClicked)
                .setVisible(false);
    }

    @Override
    public View createContentView() {
        // Returns null until onCreateView has built the map view.
        return mapView;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        setTitleText(networkMap.getTitle(ctx));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view and its tile setup are built only once and reused when the view is created
        // again.
        if (mapView == null) {
            mapView = new MapView(getContext());

            OnlineTileLayer onlineLayer = new OnlineTileLayer(getContext(), new TileCacheConfig(getContext(), 0, 18), mapView);
            TileSource tileSource;
            if (networkMap.isArchive()) {
                onlineLayer.addTaskType(TileLayer.ProviderType.ZIPFILE);
                tileSource = new ZipTileSource(getContext(), 256, networkMap.getTileName());
            } else {
                String updateBaseUrl = null;
                String fullUrl = networkMap.json.optString("uri");
                // The base URL is the "uri" value with "/<last path segment>" removed. For
                // example, "/maps/plan/index.json" gives "/maps/plan". An empty value or a parse
                // error leaves it null.
                if (!"".equals(fullUrl)) {
                    try {
                        Uri uriAlbum = Uri.parse(fullUrl);
                        String fileName = uriAlbum.getLastPathSegment();
                        updateBaseUrl = uriAlbum.toString().replace("/" + fileName, "");
                    } catch(Exception e) {
                    }
                }
                onlineLayer.addTaskType(TileLayer.ProviderType.FILESYSTEM);
                onlineLayer.addTaskType(TileLayer.ProviderType.DOWNLOAD);
                tileSource = new FileSystemTileSource(getContext(), 0, 4, 256, networkMap.getTileName(), updateBaseUrl);
            }
            mapView.setTileProvider(onlineLayer);
            mapView.setTileSource(tileSource);

            mapView.setRotationEnabled(false);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Computes floor(log2(longer screen side / scaled tile size)). For example, 1920 px
            // with a 256 tile size gives 1920/256 = 7.5, and log2 of that is 2.9, so zoom 2.
            int zoomLevel = (int) (Math.log((displaymetrics.heightPixels > displaymetrics.widthPixels ? displaymetrics.heightPixels : displaymetrics.widthPixels) / ((WebMercatorProjection) mapView.projection).getScaledTileSize()) / Math.log(2));
            mapView.setZoom(zoomLevel);
            mapView.setBackgroundColor(ContextCompat.getColor(getContext(), de.talnolor.common.R.color.haf_background));
        }
        // The screen is tracked on every onCreateView, including when the map view is reused.
        Webbug.trackScreen(getActivity(), "networkmap");
        return mapView;
    }

    public final void onLegendClicked() {
    }
}
