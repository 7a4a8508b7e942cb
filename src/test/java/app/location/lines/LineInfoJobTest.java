package app.location.lines;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static app.location.options.StationTableJobTest.openBoard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 11: the lines of a stop on its station information tab, opened from a journey's stop. */
@RunWith(RobolectricTestRunner.class)
public class LineInfoJobTest {
    @Test
    public void stationInformationListsLinesOfStop() throws Exception {
        TalnolorApp app = TestApp.start();
        openBoard(app, "A=1@O=Am Weiher@L=900005@");
        TestApp.click(app, "Tram 1");
        // a stop of the journey opens on its information
        TestApp.click(app, "Am Weiher");

        assertTrue(app.getCurrentScreen() instanceof app.fenlaza.FenlaZaFragment);
        TextView line = (TextView) TestApp.find(app, "id/location_product_line_item_signet");
        assertEquals("Tram 1", line.getText().toString());
        // RB 5 and Bus 42 do not stop here
        assertNull(TestApp.find(app, "RB5"));
        assertNull(TestApp.find(app, "42"));
    }
}
