/*
 * Serves one ViewPager page per info box of a TariffGroup, each a new TariffInfoBoxContentView.
 * The page view is also the key object, so identity alone matches pages to views.
 */
package app.tariff;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import de.talnolor.tariff.TariffInfoBoxContentView;

import java.util.ArrayList;
import java.util.List;

public class TariffInfoBoxPagerAdapter extends PagerAdapter {

    public List<TariffBuilder.TariffInfoBox> infoBoxes;

    public TariffInfoBoxPagerAdapter(TariffBuilder.TariffGroup tariffGroup) {
        // The group's list is kept by reference rather than copied; a null list is replaced by an
        // empty one, which gives zero pages.
        infoBoxes = tariffGroup.infoBoxes;
        if (infoBoxes == null) infoBoxes = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return infoBoxes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object item) {
        // instantiateItem returns the view itself as the page key, so identity is enough here.
        return view == item;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        // A new view is created on each call; views are not reused.
        TariffInfoBoxContentView tariffInfoBoxView = new TariffInfoBoxContentView(parent.getContext());
        tariffInfoBoxView.setTariffInfoBox(infoBoxes.get(position), "TariffDetailsHeaderInfo", true);
        // Inserts at index 0 of the container; destroyItem removes the same view object.
        parent.addView(tariffInfoBoxView, 0);
        parent.invalidate();
        return tariffInfoBoxView;
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
        View tariffInfoBoxView = (View) object;
        // The object is the view returned by instantiateItem, so the cast holds for pages made by
        // this adapter.
        parent.removeView(tariffInfoBoxView);
    }

}
