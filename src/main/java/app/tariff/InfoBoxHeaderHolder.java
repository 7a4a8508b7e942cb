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

/**
 * Header for one tariff info box, or, when a tariff group is given, a pager over all its boxes.
 * infoBox holds the selected box.
 */
public final class InfoBoxHeaderHolder extends HeaderStubBinder {
    public final MutableLiveData<TariffInfoBox> infoBox;
    public final TariffGroup tariffInfo;

    public final class InfoBoxPageListener implements ViewPager.OnPageChangeListener {

        /**
         * The last selected page, kept so that each swipe can be tracked as backward or forward.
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
            // Publishes the box at index i to infoBox, then tracks the swipe relative to the
            // previous page.
            final TariffGroup tariffInfo = InfoBoxHeaderHolder.this.tariffInfo;
            if (tariffInfo != null) {
                final List<TariffInfoBox> infoBoxes = tariffInfo.infoBoxes;
                if (infoBoxes != null) {
                    final TariffInfoBox tariffInfoBox = infoBoxes.get(i);
                    if (tariffInfoBox != null) {
                        InfoBoxHeaderHolder.this.infoBox.postValue(tariffInfoBox);
                    }
                }
            }
            // Example: going from page 2 to 1 is backward; 1 to 2, or staying on the same page, is
            // forward.
            final Webbug.KeyValue keyValue = new Webbug.KeyValue("type", i < this.currentPage ? "backward" : "forward");
            Webbug.trackEvent("tariff-overview-header-swiped", keyValue);
            // Updated after tracking, so the comparison above always uses the previous page.
            this.currentPage = i;
        }
    }

    public InfoBoxHeaderHolder(final TariffInfoBox tariffInfoBox, final TariffGroup tariffInfo) {
        super();
        this.tariffInfo = tariffInfo;
        // tariffInfo may be null, which selects single-box mode. The initial box must be non-null
        // for bindHeader.
        this.infoBox = new MutableLiveData<>(tariffInfoBox);
    }

    @Override
    public void bindHeader(final ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.haf_tariff_header_infobox);
        final View inflate = viewStub.inflate();
        final TariffInfoBoxContentView tariffInfoBoxContentView = inflate.findViewById(de.talnolor.common.R.id.tariff_info_content);
        final ViewPager viewPager = (ViewPager) inflate.findViewById(de.talnolor.common.R.id.content_tariff_infobox_pager);
        final CirclePageIndicator circlePageIndicator = inflate.findViewById(de.talnolor.common.R.id.content_tariff_infobox_pager_indicator);
        boolean b = this.tariffInfo != null;
        // Throws NullPointerException if no box is available.
        final TariffInfoBox tariffInfoBox = this.infoBox.getValue();
        Objects.requireNonNull(tariffInfoBox);
        int n2 = 0;
        if (tariffInfoBoxContentView != null) {
            if (b) {
                // merge all info boxes, keeping the longest non-empty value of each field
                final TariffGroup tariffInfo = this.tariffInfo;
                Objects.requireNonNull(tariffInfo);
                // Example: titles "A", "Abc", "Ab" merge to "Abc". On equal length the earlier box
                // wins.
                final TariffInfoBox tariffInfoBox2 = new TariffInfoBox();
                for (final TariffInfoBox tariffInfoBox3 : tariffInfo.infoBoxes) {
                    final String title = tariffInfoBox3.title;
                    if (this.shouldReplace(title, tariffInfoBox2.title)) {
                        tariffInfoBox2.title = tariffInfoBox3.title;
                    }
                    final String description = tariffInfoBox3.description;
                    if (this.shouldReplace(description, tariffInfoBox2.description)) {
                        tariffInfoBox2.description = tariffInfoBox3.description;
                    }
                    final String fromStation = tariffInfoBox3.fromStation;
                    if (this.shouldReplace(fromStation, tariffInfoBox2.fromStation)) {
                        tariffInfoBox2.fromStation = tariffInfoBox3.fromStation;
                    }
                    final String toStation = tariffInfoBox3.toStation;
                    if (this.shouldReplace(toStation, tariffInfoBox2.toStation)) {
                        tariffInfoBox2.toStation = tariffInfoBox3.toStation;
                    }
                    final String price = tariffInfoBox3.price;
                    if (this.shouldReplace(price, tariffInfoBox2.price)) {
                        tariffInfoBox2.price = tariffInfoBox3.price;
                    }
                    final String priceDetail = tariffInfoBox3.priceDetail;
                    if (this.shouldReplace(priceDetail, tariffInfoBox2.priceDetail)) {
                        tariffInfoBox2.priceDetail = tariffInfoBox3.priceDetail;
                    }
                    final String s4 = tariffInfoBox3.priceNote;
                    if (this.shouldReplace(s4, tariffInfoBox2.priceNote)) {
                        tariffInfoBox2.priceNote = tariffInfoBox3.priceNote;
                    }
                }
                tariffInfoBoxContentView.setTariffInfoBox(tariffInfoBox2, "TariffDetailsHeaderInfo", true);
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
        ViewUtilsKt.setVisible(viewPager, b);
        ViewUtilsKt.setVisible(circlePageIndicator, b);
        if (viewPager != null && b && circlePageIndicator != null) {
            final TariffGroup tariffInfo2 = this.tariffInfo;
            Objects.requireNonNull(tariffInfo2);
            viewPager.setAdapter(new TariffInfoBoxPagerAdapter(tariffInfo2));
            // Starts on the current box's position in the group, or on page 0 if the group does
            // not contain it.
            if (this.tariffInfo.infoBoxes.contains(tariffInfoBox)) {
                n2 = this.tariffInfo.infoBoxes.indexOf(tariffInfoBox);
            }
            viewPager.setCurrentItem(n2);
            circlePageIndicator.setViewPager(viewPager);
            // The listener starts at the same page, so the first swipe is tracked in the correct
            // direction.
            viewPager.addOnPageChangeListener(new InfoBoxPageListener(n2));
            if (tariffInfoBoxContentView != null) {
                final ViewTreeObserver viewTreeObserver = tariffInfoBoxContentView.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    // Waits for layout, since the merged content has no measured height before
                    // that.
                    viewTreeObserver.addOnGlobalLayoutListener(new HeightSyncListener(viewPager, this, b, circlePageIndicator, tariffInfoBox, tariffInfoBoxContentView));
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
        // Examples: primary "" gives false. Backup null with primary "x" gives true. Equal lengths
        // give false, so earlier values are kept.
        return primary != null && !(primary.length() == 0) && (backup == null || primary.length() > backup.length());
    }
}
