/*
 * Keeps a review view's visibility in step with its close-visibility value, re-reading that value
 * on every state change, whatever the new state is.
 */
package app.connection.overview;

import de.talnolor.reviews.view.SmartReviewView;

public class ReviewVisibilityListener implements SmartReviewView.StateChangedListener {
    public final ConnectionRequestFragment planner;
    public final SmartReviewView reviewView;

    public ReviewVisibilityListener(ConnectionRequestFragment planner, SmartReviewView review) {
        this.planner = planner;
        this.reviewView = review;
    }

    @Override
    public void onStateChanged(int newState) {
        reviewView.setVisibility(reviewView.getCloseVisibility());
    }
}
