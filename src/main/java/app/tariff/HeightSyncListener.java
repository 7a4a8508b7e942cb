/*
 * One-shot layout listener that copies the measured height of the info box content view onto the
 * view pager. It then removes the content from layout, so the pager takes over the space the
 * content used.
 */
package app.tariff;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

import app.tariff.TariffBuilder.TariffInfoBox;

import de.talnolor.tariff.TariffInfoBoxContentView;
import de.talnolor.ui.view.CirclePageIndicator;

/**
 * Gives the pager the height of the merged info box content, then hides that content.
 */
public final class HeightSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TariffInfoBoxContentView contentView;
    public final ViewPager pager;

    public HeightSyncListener(final ViewPager pager, final InfoBoxHeaderHolder infoBoxHeaderHolder,
                       final boolean b, final CirclePageIndicator circlePageIndicator,
                       final TariffInfoBox tariffInfoBox, final TariffInfoBoxContentView contentView) {
        this.pager = pager;
        this.contentView = contentView;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first makes the resize run only once, on the first global layout after
        // registration.
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        final ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        layoutParams.height = contentView.getHeight();
        pager.setLayoutParams(layoutParams);
        // GONE frees the content's space, and requestLayout then lays the pager out with its new
        // height.
        contentView.setVisibility(View.GONE);
        pager.requestLayout();
    }
}
