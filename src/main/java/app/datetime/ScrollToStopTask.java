package app.datetime;

import android.view.ViewTreeObserver;

/**
 * Scrolls the journey list to a stop position plus scrollOffset. If the list has items but no
 * child views yet, it waits for the next global layout.
 */
public class ScrollToStopTask implements Runnable {
    public final JourneyDetailsFragment journeyController;
    public final int scrollOffset;

    public ScrollToStopTask(JourneyDetailsFragment journeyController, int scrollOffset) {
        this.journeyController = journeyController;
        this.scrollOffset = scrollOffset;
    }

    @Override
    public void run() {

        // in this case the layout was not initialized
        // setup a callback to handle the scrolling after the recyclerview was built
        if (journeyController.adapter.items.size() > 0 && journeyController.recyclerView.getChildCount() == 0) {
            // if not, get a callback for the view's layout
            journeyController.rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // avoid getting the callback again
                            journeyController.rootView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);

                            // do the scroll now that the layout is done
                            JourneyDetailsFragment.scrollToCurrentStop(journeyController);

                        }
                    });
        } else {

            // Example: getItemOffset returns 10 and scrollOffset is 2, so the list scrolls to item
            // 12. The layout branch calls scrollToCurrentStop instead and does not use
            // scrollOffset here.
            journeyController.recyclerView.getLayoutManager().scrollToPosition(
                    journeyController.adapter.getItemOffset(6) + scrollOffset);


        }

    }

}
