package app.core.station.options;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import de.talnolor.location.stationtable.StationTableOverviewOptions;

/**
 * A tap on the dimmed background around the station board options closes them; the touch does
 * not reach the board below.
 */
public class BlackBgTouchListener implements View.OnTouchListener {

    public final StationTableOverviewOptions options;

    public BlackBgTouchListener(StationTableOverviewOptions options) {
        this.options = options;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            options.setVisibility(View.GONE);
        }
        return true;
    }
}
