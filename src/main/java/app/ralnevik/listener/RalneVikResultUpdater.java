/*
 * Fills a RalneVikResultView from its state. Without a state it does nothing; otherwise it hides
 * the progress bar and shows the item's name, or hides the name when there is no item. With a
 * result it shows the departure time of the connection's first stop, a minute countdown and the
 * connection's duration, and hides the icon. Without a result it hides those three views and shows
 * an icon instead. Views are switched with VISIBLE and INVISIBLE only, never GONE, so the layout
 * does not shift between states.
 */
package app.ralnevik.listener;

import android.graphics.drawable.Drawable;
import android.view.View;

import app.util.AppUtils;
import app.common.StopTimeFormatter;
import app.common.RalneVikIcons;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Stopover;

import de.talnolor.android.R;
import de.talnolor.data.ralnevik.RalneVikItem;
import de.talnolor.ui.ralnevik.view.RalneVikResultView;

import androidx.core.content.ContextCompat;

import app.hci.util.HciUtils;

public class RalneVikResultUpdater implements Runnable {

    public final RalneVikResultView resultView;

    public RalneVikResultUpdater(RalneVikResultView resultView) {
        this.resultView = resultView;
    }

    @Override
    public void run() {

        // Without state every view stays as it was, for example with the progress bar still
        // showing after RalneVikResultResetter ran.
        if (resultView.state == null) return;

        if (resultView.progressBar != null) {
            resultView.progressBar.setVisibility(View.INVISIBLE);
        }

        RalneVikItem item = resultView.state.item;

        if (item != null) {
            resultView.nameView.setText(item.getName());
            resultView.nameView.setVisibility(View.VISIBLE);
        } else {
            resultView.nameView.setVisibility(View.INVISIBLE);
        }

        if (resultView.state.hasResult()) {
            Connection connection = resultView.state.result;
            Stopover stop = connection.getDepartureStop();
            TalnolorDateTime now = new TalnolorDateTime();
            // The departure moment is built from the connection's day count since 1980 and the
            // stop's time in minutes from HciUtils.getStopTimeMinutes.
            TalnolorDateTime time = new TalnolorDateTime(connection.getDate().daysSince1980(), HciUtils.getStopTimeMinutes(stop, true));
            StopTimeFormatter stfmt = new StopTimeFormatter(resultView.getContext());
            stfmt.referenceTime = connection.getDate().daysSince1980();
            boolean realtime = stop.isFirst();
            boolean realtimeLong = stop.isDepartureCancelled();
            // Minutes between the departure and now, as the difference of the two getMinutes
            // values.
            int delta = time.getMinutes() - now.getMinutes();
            resultView.timeView.setVisibility(View.VISIBLE);
            // The time text is built from the stop's planned time, realtime time and delay, with
            // two flags taken from isFirst and isDepartureCancelled.
            resultView.timeView.setText(stfmt.timeSpannable(stop.getDepartureTime(), stop.getRealtimeDepartureTime(), realtime, realtimeLong, stop.getDepartureDelay()));
            resultView.countdownView.setVisibility(View.VISIBLE);
            // Shows delta % 60, except that positive multiples of 60 show 60 rather than 0. For
            // example 75 gives 15, 120 gives 60 and 0 gives 0; Java's remainder keeps the sign, so
            // -5 stays -5.
            resultView.countdownView.setValues(delta % 60 == 0 && delta > 0 ? 60 : delta % 60, 60);
            resultView.iconView.setVisibility(View.INVISIBLE);
            resultView.delayView.setVisibility(View.VISIBLE);
            // The delay view here shows the connection's duration, formatted by formatDelayShort.
            resultView.delayView.setText(AppUtils.formatDelayShort(resultView.getContext(), connection.getDuration()));
        } else {
            resultView.timeView.setVisibility(View.INVISIBLE);
            resultView.countdownView.setVisibility(View.INVISIBLE);
            resultView.delayView.setVisibility(View.INVISIBLE);

            Drawable icon;

            // Without an item, the icon is taken for a blank new RalneVikItem instead.
            if (resultView.state.item != null) {
                icon = new RalneVikIcons(resultView.getContext()).getIcon(resultView.state.item);
            } else {
                icon = new RalneVikIcons(resultView.getContext()).getIcon(new RalneVikItem());
            }
            // If no icon is found either way, the fixed add drawable is used.
            if (icon == null) icon = ContextCompat.getDrawable(resultView.getContext(), R.drawable.haf_ic_ralnevik_add);
            resultView.iconView.setImageDrawable(icon);
            resultView.iconView.setVisibility(View.VISIBLE);
        }
        resultView.invalidate();
    }
}
