package app.location.options;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fenlaza.StationTableOverviewFragment;
import app.fenlaza.listeners.StationTableAdapter;
import de.talnolor.main.TalnolorApp;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The departure board of a stop, from the home screen's "Departures" tab. */
@RunWith(RobolectricTestRunner.class)
public class StationTableJobTest {
    @Test
    public void departuresTabShowsBoardOfChosenStop() throws Exception {
        TalnolorApp app = TestApp.start();
        openBoard(app, "Ostp", "Ostpark");

        assertTrue(app.getCurrentScreen() instanceof StationTableOverviewFragment);
        // the first departure's row: its line and its departure time (Bus 42 is Ostpark's line)
        TextView line = (TextView) TestApp.find(app, "id/text_line_name");
        TextView time = (TextView) TestApp.find(app, "id/text_stop_time");
        assertEquals("Bus 42", line.getText().toString());
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:\\d\\d.*"));
        assertTrue(time.isShown() && time.getHeight() > 0);
        // the stop's name heads its board
        View name = TestApp.find(app, "Ostpark");
        int[] nameAt = new int[2], timeAt = new int[2];
        name.getLocationOnScreen(nameAt);
        time.getLocationOnScreen(timeAt);
        assertTrue(name.isShown() && name.getHeight() > 0 && nameAt[1] + name.getHeight() <= timeAt[1]);
    }

    /** The board's refresh binds its footer row again: the earlier bind's views stop following its state. */
    @Test
    public void reboundFooterLeavesItsEarlierViews() throws Exception {
        TalnolorApp app = TestApp.start();
        openBoard(app, "Ostp", "Ostpark");
        RecyclerView list = (RecyclerView) TestApp.find(app, "id/list_station");
        StationTableAdapter adapter = (StationTableAdapter) list.getAdapter();
        RecyclerView.ViewHolder earlier = adapter.createViewHolder(list, adapter.getItemViewType(adapter.footerIndex));
        adapter.bindViewHolder(earlier, adapter.footerIndex);
        adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(adapter.footerIndex)), adapter.footerIndex);
        View container = earlier.itemView.findViewById(de.talnolor.common.R.id.container);
        int shown = container.getVisibility();
        adapter.footerItem.hasRealtimeData.setValue(shown != View.VISIBLE);
        assertEquals(shown, container.getVisibility());
    }

    /**
     * Chooses the stop on the "Departures" tab as a person does: the station field, the typed
     * name, the stop in the search's list, then Search.
     */
    public static void openBoard(TalnolorApp app, String typed, String stop) throws Exception {
        // the startup tasks end in the home screen
        TestApp.settle();
        TestApp.tab(app, "Departures");
        TestApp.click(app, "id/input_station");
        ((EditText) TestApp.find(app, "id/input_location_name")).setText(typed);
        TestApp.settle();
        TestApp.click(app, stop);
        assertEquals(stop, ((TextView) TestApp.find(app, "id/input_station")).getText().toString());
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
