package app.location.lines;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.datetime.LineInfoFragment;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static app.location.options.StationTableJobTest.openBoard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The lines of a stop on its station information tab, opened from a journey's stop; a line
 * there opens its line information.
 */
@RunWith(RobolectricTestRunner.class)
public class LineInfoJobTest {
    @Test
    public void stationInformationListsLinesOfStop() throws Exception {
        TalnolorApp app = TestApp.start();
        openBoard(app, "Am We", "Am Weiher");
        TestApp.click(app, "Tram 1");
        // a stop of the journey opens on its information
        TestApp.click(app, "Am Weiher");

        assertTrue(app.getCurrentScreen() instanceof app.fenlaza.StationTableOverviewFragment);
        TextView line = (TextView) TestApp.find(app, "id/location_product_line_item_signet");
        assertEquals("Tram 1", line.getText().toString());
        // RB 5 and Bus 42 do not stop here
        assertNull(TestApp.find(app, "RB5"));
        assertNull(TestApp.find(app, "42"));

        // the stop's tram row opens on its lines; a line opens its line information
        rowOf(TestApp.find(app, "id/image_location_expand_line")).performClick();
        rowOf(TestApp.find(app, "id/text_line_status_name")).performClick();
        TestApp.settle();
        assertTrue(app.getCurrentScreen() instanceof LineInfoFragment);
        LineInfoFragment info = (LineInfoFragment) app.getCurrentScreen();
        assertEquals("T1", info.product.lineId);
        assertEquals("Tram 1", ((TextView) TestApp.find(app, "id/text_line_status_name")).getText().toString());
        // the journey planner's line details replaced the empty list
        assertNotSame(info.adapter, info.listView.getAdapter());
    }

    /** The row the view lies in, the view a person taps. */
    private static View rowOf(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }
}
