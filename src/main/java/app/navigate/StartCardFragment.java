/*
 * Start card: uses the start layout and adds the connection's departure name to the views set up
 * by the base fragment.
 */
package app.navigate;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import app.common.FragmentTracker;
import app.common.ViewUtilsKt;

import de.talnolor.common.R;

public class StartCardFragment extends NavigateCardFragment {
    public StartCardModel startCardModel;

    public StartCardFragment(StartCardModel startCardModel) {
        super(startCardModel);
        this.startCardModel = startCardModel;

        synchronized (FragmentTracker.getInstance()) {
        }
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);

        TextView locationText = (TextView) view.findViewById(R.id.text_navigate_card_location);
        // The location text shows the departure of the whole connection, taken from
        // StartCardModel, after super.setupViews has bound the head.
        ViewUtilsKt.setTextIfPresent(locationText, startCardModel.departureName);
    }

    @Override
    public @LayoutRes int getLayoutRes() {
        return de.talnolor.android.R.layout.haf_navigate_swipe_card_start;
    }
}
