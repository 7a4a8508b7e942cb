package app.ui.message;

import android.view.View;

import app.core.AppComponents;

import de.talnolor.common.R;
import de.talnolor.ui.view.ExpandView;

/**
 * The command button of an expandable group header: a tap opens or closes the group, the button
 * then says what the next tap does, and the optional follow-up runs.
 */
public class ExpandCommandListener extends ExpandView.ToggleListener {

    public final Runnable afterToggle;
    public final AppComponents screen;

    public ExpandCommandListener(ExpandView expandView, Runnable afterToggle, AppComponents screen) {
        super(expandView);
        this.afterToggle = afterToggle;
        this.screen = screen;
    }

    @Override
    public void onExpandChanged(View header, ExpandView expandView, boolean expanded) {
        if (header != null) {
            header.setContentDescription(screen.getContext().getString(
                    expanded ? R.string.haf_descr_details_hide : R.string.haf_descr_information_show));
        }
        if (afterToggle != null) {
            afterToggle.run();
        }
    }
}
