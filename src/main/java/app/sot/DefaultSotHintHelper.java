package app.sot;

import android.view.View;

import app.core.AppComponents;
import de.talnolor.android.R;

/**
 * The hint of the search on a trip: the screen is titled as alternatives, and the search-on-trip
 * icon shows while the request carries the trip it started from.
 */
public class DefaultSotHintHelper extends SotHintHelper {
    public DefaultSotHintHelper(AppComponents talnolorContext, View hintView) {
        super(talnolorContext, hintView);
    }

    @Override
    public void updateTitle() {
        if (talnolorContext.getActivity() != null) {
            talnolorContext.getActivity().setTitle(R.string.haf_sot_alternatives_head);
        }
    }

    @Override
    public void updateText() {
        hintView.setContentDescription(talnolorContext.getContext().getString(R.string.haf_sot_alternatives_head));
    }

    @Override
    public void updateButton() {
        View icon = hintView.findViewById(R.id.icon_sot);
        if (icon != null) {
            icon.setVisibility(request != null && request.sotContext != null ? View.VISIBLE : View.GONE);
        }
    }
}
