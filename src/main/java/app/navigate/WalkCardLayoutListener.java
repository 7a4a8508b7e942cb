/*
 * One-shot global layout listener for the walk card: after layout it compares the scroll view with
 * its content and may switch off the scroll view's constrained height.
 */
package app.navigate;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

public class WalkCardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final WalkCardFragment fragment;
    public final View scrollView;
    public final View scrollableContent;
    public final View rootView;

    public WalkCardLayoutListener(WalkCardFragment fragment, View scrollView, View scrollableContent, View rootView) {
        this.fragment = fragment;
        this.scrollView = scrollView;
        this.scrollableContent = scrollableContent;
        this.rootView = rootView;
    }

    // Runs once after the first layout pass, then unregisters itself
    @Override
    public void onGlobalLayout() {
        // A scroll view taller than its content no longer has its height constrained in the
        // ConstraintLayout; the cast requires the scroll view's parent to be a ConstraintLayout.
        if (scrollView.getHeight() > scrollableContent.getHeight()) {
            ConstraintLayout.LayoutParams scrollViewLayoutParameters = (ConstraintLayout.LayoutParams) scrollView.getLayoutParams();
            scrollViewLayoutParameters.constrainedHeight = false;
            scrollView.setLayoutParams(scrollViewLayoutParameters);
        }
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
