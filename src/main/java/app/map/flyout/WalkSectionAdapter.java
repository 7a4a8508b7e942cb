/*
 * Lists the stops of a walk TransportSection, one IVNavigationLineView per stop, with no header
 * view. Whether dividers are shown comes from a boolean resource, and the line style comes from
 * the walk product's sort key; both are read once in the constructor and reused for every row.
 */
package app.map.flyout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.common.WalkProduct;
import app.connection.details.ListAdapterBase;
import app.push.subscription.Stop;
import app.push.subscription.TransportSection;

import de.talnolor.common.R;
import de.talnolor.ui.view.IVNavigationLineView;

import java.util.Vector;

public final class WalkSectionAdapter extends ListAdapterBase {

    public final TransportSection walkSection;
    public final Context context;
    public final boolean dividersEnabled;
    public final int lineStyle;

    public WalkSectionAdapter(TransportSection walkSection, Context context) {
        super();
        this.walkSection = walkSection;
        this.context = context;
        this.dividersEnabled = context.getResources().getBoolean(R.bool.haf_dividers_enabled);
        this.lineStyle = WalkProduct.create(this.context, this.walkSection).getSortKey();
    }

    @Override
    public int getCount() {
        Vector<? extends Stop> stops = walkSection.getStops();
        // A section without stops yields zero rows rather than failing.
        return stops != null ? stops.size() : 0;
    }

    @Nullable
    @Override
    public View getHeaderView(@Nullable ViewGroup parent) {
        return null;
    }

    @Nullable
    @Override
    public View getView(int i, @Nullable ViewGroup viewGroup) {
        // A fresh view is built on every call; no view is recycled.
        IVNavigationLineView element = new IVNavigationLineView(this.context);
        element.setShowBottomDivider(dividersEnabled);
        // i must lie in 0 to getCount() minus 1; the stop is fetched from the section's stops
        // again on each call.
        element.setNavigationElement(walkSection, walkSection.getStops().get(i), null, lineStyle);

        // Hide the PERL view
        element.perlView.setVisibility(View.GONE);

        return element;
    }
}
