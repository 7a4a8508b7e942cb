package app.location.options;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fenlaza.FenlaZaFragment;
import de.talnolor.data.Location;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 10: the departure board of a stop, from the home screen's "Departures" tab. */
@RunWith(RobolectricTestRunner.class)
public class StationTableJobTest {
    @Test
    public void departuresTabShowsBoardOfChosenStop() throws Exception {
        TalnolorApp app = TestApp.start();
        openBoard(app, "A=1@O=Brennwald Hauptbahnhof@L=900001@");

        assertTrue(app.getCurrentScreen() instanceof FenlaZaFragment);
        assertNotNull("Tram 1 on the board", TestApp.find(app, "Tram 1"));
        String rows = rows((RecyclerView) TestApp.find(app, "id/list_station"));
        assertTrue(rows, rows.contains("RB 5"));
    }

    /**
     * Chooses the stop on the "Departures" tab, as the location search hands it over, and searches
     * its board.
     */
    public static void openBoard(TalnolorApp app, String stop) throws Exception {
        TestApp.tab(app, "Departures");
        StationTableRequestFragment request = null;
        for (Fragment f : ((Fragment) app.getCurrentScreen()).getChildFragmentManager().getFragments()) {
            if (f instanceof StationTableRequestFragment) {
                request = (StationTableRequestFragment) f;
            }
        }
        new StationTableRequestFragment.WeakLocationListener(request.suggestionHelper, request.stationInput)
                .onLocationSelected(Location.createLocation(stop), 100);
        TestApp.settle();
        assertNotNull(TestApp.find(app, Location.createLocation(stop).getName()));
        TestApp.click(app, "id/button_search");
    }

    /** The texts of all rows of the list, as the list shows them when scrolled to. */
    public static String rows(RecyclerView list) {
        StringBuilder texts = new StringBuilder();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts(holder.itemView, texts);
            texts.append('\n');
        }
        return texts.toString();
    }

    static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
