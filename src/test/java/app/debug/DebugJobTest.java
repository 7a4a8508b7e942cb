package app.debug;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.talnolor.app.debug.DebugInfoActivity;
import de.talnolor.app.debug.LogDetailsActivity;
import start.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug screen turns request logging on; the start's requests are then listed there by
 * day and time, and one opens with its address and the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugJobTest {
    @Test
    public void loggedRequestIsListedAndOpens() throws Exception {
        DebugInfoActivity debug = Robolectric.buildActivity(DebugInfoActivity.class).setup().get();
        TestApp.click(debug, "Logging enabled");
        TestApp.start();

        debug = Robolectric.buildActivity(DebugInfoActivity.class).setup().get();
        TestApp.settle();
        // the newest day is expanded: its first entry is the time of a logged request
        RecyclerView log = logList(debug.getWindow().getDecorView());
        assertNotNull("the request log is shown", log);
        assertTrue("a logged request is listed", log.getChildCount() > 1);
        log.getChildAt(1).performClick();
        Intent details = shadowOf(debug).getNextStartedActivity();
        assertEquals(LogDetailsActivity.class.getName(), details.getComponent().getClassName());

        LogDetailsActivity page = Robolectric.buildActivity(LogDetailsActivity.class, details).setup().get();
        TestApp.settle();
        // the request went to one of the stand-in servers, and its answer is shown too
        TextView url = (TextView) TestApp.find(page, "id/text_log_request_url");
        assertTrue(url.getText().toString(), url.getText().toString().startsWith("http://127.0.0.1:"));
        TextView response = (TextView) TestApp.find(page, "id/text_log_response");
        assertTrue(response.getText().length() > 0);
    }

    private static RecyclerView logList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof LogTreeAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = logList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
