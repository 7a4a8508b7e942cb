package app.navigation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.connection.overview.ConnectionDetailsFragment;
import app.connection.overview.TripResultsJobTestAccess;
import de.talnolor.main.TalnolorApp;
import de.talnolor.navigation.NavigationService;
import start.TestApp;

/**
 * Job 26: "Start guidance" on a trip's details, once agreed to, opens the guidance screen with
 * the navigation service's manager on that trip and its cards.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidanceJobTest {

    @Test
    public void startGuidanceOpensTheCardsOfTheTrip() throws Exception {
        TalnolorApp app = TripResultsJobTestAccess.searchTrip();
        TestApp.bindable(NavigationService.class);
        TestApp.click(app, "08:06");
        ConnectionDetailsFragment details = (ConnectionDetailsFragment) app.getCurrentScreen();

        ArrayList<View> found = new ArrayList<>();
        details.quickactionView.findViewsWithText(found, "Start guidance", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
        TestApp.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();

        NavigationMapScreen guidance = (NavigationMapScreen) app.getCurrentScreen();
        NavigationMapContent content = (NavigationMapContent) guidance.mapContent;
        assertNotNull(content.navigation);
        assertSame(details.connection, content.navigation.connection);
        assertTrue(content.navigation.started || content.navigation.ready);
        assertEquals(2, content.pagerAdapter.getCount());
    }
}
