package app.connection.kidsnav;

import androidx.lifecycle.Observer;

import de.talnolor.ui.view.MagicalTransitionLayout;

/**
 * Follows a page's state: each state names the layout of the page to show (LAYOUT_ONE with the
 * stops folded, LAYOUT_TWO with them open), and the page switches to it with its transition.
 */
public class PushRequester implements Observer<Integer> {

    public final MagicalTransitionLayout view;

    public PushRequester(MagicalTransitionLayout view) {
        this.view = view;
    }

    @Override
    public void onChanged(Integer layout) {
        if (layout != null) {
            view.showLayout(layout, true);
        }
    }
}
