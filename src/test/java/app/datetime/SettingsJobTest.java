/*
 * Opens Settings from the menu and checks that the tracking entry and its texts are visible. It
 * then clicks the entry, answers the question dialog with its negative button, and checks that
 * HomeSettings reports tracking off and the entry's summary text has changed.
 */
package app.datetime;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import app.core.HomeSettings;
import de.talnolor.main.TalnolorApp;
import de.talnolor.ui.view.ComplexSettingsButton;
import start.TestApp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The settings screen from the menu; turning usage tracking off there is stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @Test
    public void trackingSettingIsTurnedOffAndShown() throws Exception {
        TalnolorApp app = TestApp.start();
        TestApp.menu(app, "Settings");

        assertTrue(app.getCurrentScreen() instanceof SettingsFragment);
        ComplexSettingsButton tracking = (ComplexSettingsButton) TestApp.find(app, "id/button_settings_tracking");
        // Visible means shown with a real height, not just present in the view tree.
        assertTrue(tracking.isShown() && tracking.getHeight() > 0);
        assertNotNull(TestApp.find(app, "Usage tracking"));
        assertNotNull(TestApp.find(app, "Usage data is sent anonymously"));
        // the screen scrolls: the entries below its height keep theirs
        assertTrue(TestApp.find(app, "id/button_settings_about").getHeight() > 0);
        tracking.performClick();
        TestApp.settle();
        // The click opens a question dialog; the newest dialog is taken to be that question.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer is the one expected to turn tracking off.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Settling lets the stored change and the redrawn summary take effect before they are
        // checked.
        TestApp.settle();

        assertFalse(HomeSettings.getInstance().isTrackingEnabled());
        // The summary has to switch from the "sent anonymously" text to this one, and be visible
        // with a height.
        android.view.View summary = TestApp.find(app, "Usage data is not sent");
        assertTrue(summary.isShown() && summary.getHeight() > 0);
    }
}
