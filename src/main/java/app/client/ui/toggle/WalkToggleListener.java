package app.client.ui.toggle;

import android.view.View;

import app.callback2.ProgressListener;
import app.core.AppComponents;
import app.push.subscription.TransportSection;

import de.talnolor.ui.view.ExpandView;

/**
 * Shows or hides the details of a walk (or a shared vehicle ride, see {@link #shared}) when its
 * expand button is tapped; the button's description tells what the next tap does, and the callback
 * hears when the details have been opened.
 */
public class WalkToggleListener extends ExpandView.ToggleListener {

    public final TransportSection walk;
    public final AppComponents host;
    public final ProgressListener callback;
    public boolean shared;
    public int showDescriptionRes;
    public int hideDescriptionRes;

    public WalkToggleListener(ExpandView expandView, TransportSection walk, AppComponents host, ProgressListener callback) {
        super(expandView);
        this.walk = walk;
        this.host = host;
        this.callback = callback;
    }

    @Override
    public void onExpandChanged(View header, ExpandView expandView, boolean expanded) {
        int description = expanded ? hideDescriptionRes : showDescriptionRes;
        if (header != null && description != 0) {
            header.setContentDescription(host.getContext().getString(description));
        }
        if (expanded && callback != null) {
            callback.onFinish();
        }
    }
}
