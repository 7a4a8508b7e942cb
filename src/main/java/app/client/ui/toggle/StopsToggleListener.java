package app.client.ui.toggle;

import android.view.View;

import app.core.AppComponents;
import app.push.subscription.Leg;

import de.talnolor.ui.view.ExpandView;

/**
 * Shows or hides the intermediate stops of a section when its expand button is tapped; the
 * button's description tells what the next tap does.
 */
public class StopsToggleListener extends ExpandView.ToggleListener {

    public final Leg section;
    public final AppComponents host;
    public int showDescriptionRes;
    public int hideDescriptionRes;

    public StopsToggleListener(ExpandView expandView, Leg section, AppComponents host) {
        super(expandView);
        this.section = section;
        this.host = host;
    }

    @Override
    public void onExpandChanged(View header, ExpandView expandView, boolean expanded) {
        int description = expanded ? hideDescriptionRes : showDescriptionRes;
        if (header != null && description != 0) {
            header.setContentDescription(host.getContext().getString(description));
        }
    }
}
