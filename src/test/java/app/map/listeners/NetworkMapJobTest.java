package app.map.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

import app.map.overlay2.NetworkMap;
import app.map.render.core.model.TileKey;
import de.talnolor.main.TalnolorApp;
import de.talnolor.maps.NetworkMapService;
import start.TestApp;

/**
 * The network map screen, reached from the menu's "More", lists the server's maps, a tap
 * downloads a map's tile archive through the download service (the row then shows the map's preview),
 * and a second tap shows the map from the downloaded archive.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // images are decoded as on the device (and in the start)
public class NetworkMapJobTest {

    @Test
    public void listDownloadAndViewANetworkMap() throws Exception {
        TalnolorApp app = TestApp.start();
        TestApp.bindable(NetworkMapService.class);
        // the menu's "More" lists the network maps
        TestApp.menu(app, "More");
        TestApp.click(app, "Network maps");

        NetworkMapFragment list = (NetworkMapFragment) app.getCurrentScreen();
        assertNotNull(TestApp.find(app, "Night buses"));
        View row = TestApp.find(app, "Brennwald city network");
        assertTrue(row.isShown() && row.getHeight() > 0);
        NetworkMap plan = (NetworkMap) list.adapter.getItem(1);
        assertEquals("brennwald_city", plan.getName());
        assertFalse(plan.isDownloaded());

        row.performClick();
        for (int i = 0; i < 3 && !plan.isDownloaded(); i++) {
            TestApp.settle();
        }
        assertTrue(plan.isDownloaded());
        // the downloaded map's row shows its preview, a tile of its archive
        TestApp.settle();
        ImageView preview = (ImageView) TestApp.find(app, "id/image_network_preview");
        assertSame(plan.getLargeIcon(app), ((BitmapDrawable) preview.getDrawable()).getBitmap());

        TestApp.click(app, "Brennwald city network");
        NetworkMapViewFragment view = (NetworkMapViewFragment) app.getCurrentScreen();
        assertNotNull(TestApp.find(app, "Brennwald city network"));
        assertTrue(view.mapView.isShown());
        // the plan's tile the view shows first (the whole plan at the zoom fitting the screen), from the downloaded archive
        try (InputStream tile = view.mapView.tileLayer.tileSource.openTile(new TileKey(null, view.mapView.getZoomLevel(), 0, 0))) {
            assertNotNull(tile);
        }
    }

    /** The system ends the download service while a map downloads: the download's late result goes nowhere. */
    @Test
    public void serviceEndedDuringADownloadDropsItsResult() throws Exception {
        TalnolorApp app = TestApp.start();
        NetworkMapService service = TestApp.bindable(NetworkMapService.class);
        TestApp.menu(app, "More");
        TestApp.click(app, "Network maps");

        TestApp.find(app, "Brennwald city network").performClick();
        service.onDestroy();
        for (int i = 0; i < 3; i++) {
            TestApp.settle();
        }
        assertTrue(service.networkMapQueue.isEmpty());
    }
}
