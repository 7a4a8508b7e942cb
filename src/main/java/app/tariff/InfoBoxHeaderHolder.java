/*
 * Inflates the info box header into a view stub and fills it in one of two ways. With a tariff
 * group, a content view shows a merge of all of the group's boxes, keeping the longest non-empty
 * text for each field, but only so its height can be measured. A view pager with a page indicator
 * shows the boxes one per page, and HeightSyncListener later sizes the pager and hides the merged
 * view. Without a group, the content view shows the single box and the pager and indicator are
 * hidden. Each page swipe posts the selected box to infoBox and sends a tracking event that
 * records the swipe direction.
 */
package app.tariff;

import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;

import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import app.tariff.TariffBuilder.TariffGroup;
import app.tariff.TariffBuilder.TariffInfoBox;
import app.common.ViewUtilsKt;

import de.talnolor.android.R;
import de.talnolor.tariff.TariffInfoBoxContentView;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.CirclePageIndicator;

import java.util.List;
import java.util.Objects;

public final class InfoBoxHeaderHolder extends HeaderStubBinder {
    /**
     * Holds the box currently shown; it starts as the constructor's box and then follows the
     * selected pager page. bindHeader requires it to be non-null.
     */
    public final MutableLiveData<TariffInfoBox> infoBox;
    /**
     * Group whose boxes are paged; null means a single-box header with no pager.
     */
    public final TariffGroup tariffInfo;

    public final class InfoBoxPageListener implements ViewPager.OnPageChangeListener {

        /**
         * Last selected page, compared with the new page to work out the swipe direction.
         */
        public int currentPage;

        public InfoBoxPageListener(int i) {
            this.currentPage = i;
        }

        @Override
        public void onPageScrolled(int i, float f, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(final int i) {
        }

        @Override
        public void onPageSelected(final int i) {
            // The null checks only skip posting the box; the tracking event and the page update
            // below still happen.
            final TariffGroup tariffInfo = InfoBoxHeaderHolder.this.tariffInfo;
            if (tariffInfo != null) {
                final List<TariffInfoBox> infoBoxes = tariffInfo.infoBoxes;
                if (infoBoxes != null) {
                    final TariffInfoBox tariffInfoBox = infoBoxes.get(i);
                    if (tariffInfoBox != null) {
                        // postValue delivers on the main thread later, so observers see the new
                        // box after this callback returns.
                        InfoBoxHeaderHolder.this.infoBox.postValue(tariffInfoBox);
                    }
                }
            }
            // An equal or higher index counts as forward: going from page 2 to page 1 sends
            // backward, and from page 1 to page 2 sends forward.
            final Webbug.KeyValue keyValue = new Webbug.KeyValue("type", i < this.currentPage ? "backward" : "forward");
            Webbug.trackEvent("tariff-overview-header-swiped", keyValue);
            // Updated after tracking, so the next swipe is compared with this page.
            this.currentPage = i;
        }
    }

    public InfoBoxHeaderHolder(final TariffInfoBox tariffInfoBox, final TariffGroup tariffInfo) {
        super();
        this.tariffInfo = tariffInfo;
        this.infoBox = new MutableLiveData<>(tariffInfoBox);
    }

    @Override
    public void bindHeader(final ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.haf_tariff_header_infobox);
        final View inflate = viewStub.inflate();
        final TariffInfoBoxContentView tariffInfoBoxContentView = inflate.findViewById(de.talnolor.common.R.id.tariff_info_content);
        final ViewPager viewPager = (ViewPager) inflate.findViewById(de.talnolor.common.R.id.content_tariff_infobox_pager);
        final CirclePageIndicator circlePageIndicator = inflate.findViewById(de.talnolor.common.R.id.content_tariff_infobox_pager_indicator);
        boolean hasGroup = this.tariffInfo != null;
        final TariffInfoBox tariffInfoBox = this.infoBox.getValue();
        // Throws NullPointerException when infoBox holds no value, even if the layout has no
        // content view.
        Objects.requireNonNull(tariffInfoBox);
        // Stays 0 when the current box is not part of the group.
        int startPage = 0;
        if (tariffInfoBoxContentView != null) {
            if (hasGroup) {
                // merge all info boxes, keeping the longest non-empty value of each field
                final TariffGroup tariffInfo = this.tariffInfo;
                Objects.requireNonNull(tariffInfo);
                final TariffInfoBox merged = new TariffInfoBox();
                // A later box's field wins only if it is strictly longer, so when lengths are
                // equal the earliest box's text is kept.
                for (final TariffInfoBox box : tariffInfo.infoBoxes) {
                    final String title = box.title;
                    if (this.shouldReplace(title, merged.title)) {
                        merged.title = box.title;
                    }
                    final String description = box.description;
                    if (this.shouldReplace(description, merged.description)) {
                        merged.description = box.description;
                    }
                    final String fromStation = box.fromStation;
                    if (this.shouldReplace(fromStation, merged.fromStation)) {
                        merged.fromStation = box.fromStation;
                    }
                    final String toStation = box.toStation;
                    if (this.shouldReplace(toStation, merged.toStation)) {
                        merged.toStation = box.toStation;
                    }
                    final String price = box.price;
                    if (this.shouldReplace(price, merged.price)) {
                        merged.price = box.price;
                    }
                    final String priceDetail = box.priceDetail;
                    if (this.shouldReplace(priceDetail, merged.priceDetail)) {
                        merged.priceDetail = box.priceDetail;
                    }
                    final String priceNote = box.priceNote;
                    if (this.shouldReplace(priceNote, merged.priceNote)) {
                        merged.priceNote = box.priceNote;
                    }
                }
                tariffInfoBoxContentView.setTariffInfoBox(merged, "TariffDetailsHeaderInfo", true);
                // The merged content keeps its layout space, so HeightSyncListener can read its
                // height while the pager shows the pages.
                tariffInfoBoxContentView.setVisibility(View.INVISIBLE);
            }
            else {
                tariffInfoBoxContentView.setTariffInfoBox(tariffInfoBox, "TariffDetailsHeaderInfo");
                // A single box is shown directly, and the pager stays hidden.
                tariffInfoBoxContentView.setVisibility(View.VISIBLE);
            }
        }
        // The pager and indicator are visible exactly when a group exists, which matches the
        // content view's role above.
        ViewUtilsKt.setVisible(viewPager, hasGroup);
        ViewUtilsKt.setVisible(circlePageIndicator, hasGroup);
        // Full pager setup needs the pager, a group and the indicator; otherwise the pager is only
        // made visible or hidden.
        if (viewPager != null && hasGroup && circlePageIndicator != null) {
            final TariffGroup tariffInfo2 = this.tariffInfo;
            Objects.requireNonNull(tariffInfo2);
            viewPager.setAdapter(new TariffInfoBoxPagerAdapter(tariffInfo2));
            // indexOf returns the first matching position, so the pager opens on the box held in
            // infoBox.
            if (this.tariffInfo.infoBoxes.contains(tariffInfoBox)) {
                startPage = this.tariffInfo.infoBoxes.indexOf(tariffInfoBox);
            }
            // The adapter must already be set, or setCurrentItem has no pages to select.
            viewPager.setCurrentItem(startPage);
            circlePageIndicator.setViewPager(viewPager);
            // The listener is added after setCurrentItem, so opening on the start page sends no
            // swipe event. It starts from startPage so the first real swipe gets the right
            // direction.
            viewPager.addOnPageChangeListener(new InfoBoxPageListener(startPage));
            if (tariffInfoBoxContentView != null) {
                final ViewTreeObserver viewTreeObserver = tariffInfoBoxContentView.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    // Registered on the content view, which is INVISIBLE and therefore laid out,
                    // so its height is known at the first global layout.
                    viewTreeObserver.addOnGlobalLayoutListener(new HeightSyncListener(viewPager, this, hasGroup, circlePageIndicator, tariffInfoBox, tariffInfoBoxContentView));
                }
            }
        }
    }

    /**
     * Determines whether the content of the backup string should be replaced with the content of the primary.
     *
     * @param primary The string from which the data should be taken.
     * @param backup  The string which should be updated.
     * @return true if primary is neither null nor empty and backup is null or shorter than primary, false otherwise.
     */
    public final boolean shouldReplace(String primary, final String backup) {
        // Example: primary "abcd" against backup "abc" returns true; primary "abc" against "abc",
        // or an empty primary, returns false.
        return primary != null && !(primary.length() == 0) && (backup == null || primary.length() > backup.length());
    }
}
