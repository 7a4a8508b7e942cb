/*
 * Lists the product groups available at a location, one row per selected group, showing the
 * group's icon, its name and the signets of its matching lines. When the LINE_STATUS_FOR_STOPS
 * setting is on and a group has a line with an icon URL, the row is wrapped in an ExpandView whose
 * expanded part lists that group's line-status rows. Observers in this package set location,
 * groups and progressMode and then request a refresh, locking on this adapter as its synchronized
 * methods do.
 */
package app.location.lines;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.ProductGroupHelper;
import app.common.ViewUtilsKt;
import app.connection.details.ListAdapterBase;
import app.core.AppConfig;
import app.hci.util.HciUtils;
import app.push.subscription.LineProduct;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.data.Location;
import de.talnolor.ui.view.EmptyAdapterView;
import de.talnolor.ui.view.ExpandView;
import de.talnolor.ui.view.ProductSignetView;

import java.util.ArrayList;
import java.util.List;

public class LocationProductsAdapter extends ListAdapterBase {
    /**
     * Drives the empty view's progress state; updateEmptyView must run after a change for it to
     * show.
     */
    public boolean progressMode = false;

    public EmptyAdapterView emptyView;

    /**
     * Passed to every LineStatusExpandAdapter that attachExpandView creates, so taps on expanded
     * rows navigate through it.
     */
    public LineStatusExpandAdapter.LineStatusListener listener;
    public Location location;

    public Context context;

    public LocationProductsAdapter(Context context, LineStatusExpandAdapter.LineStatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Null means there is no location, which gives zero rows and bare, unfilled row views.
     */
    public ProductGroupHelper groups;
    @Override
    public synchronized int getCount() {
        // The row count is the number of selected group indices, and position then indexes names()
        // and bitfields().
        return groups != null ? groups.selectedIndices.length : 0;
    }

    @Override
    public View getEmptyView(ViewGroup parent) {
        updateEmptyView();
        return emptyView;
    }

    public final synchronized void updateEmptyView() {
        // Created once and reused; later calls only update its progress state.
        if (emptyView == null) {
            emptyView = new EmptyAdapterView(context);
            emptyView.setText(context.getResources().getString(de.talnolor.common.R.string.haf_location_no_lines));
        }
        emptyView.setProgressMode(progressMode);
    }

    @Override
    public synchronized View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.haf_view_location_products_line, parent, false);

        if (groups == null) {
            return itemView;
        }

        ImageView icon = itemView.findViewById(de.talnolor.common.R.id.image_location_product);
        if (icon != null) {
            icon.setImageDrawable(groups.drawableAt(position));
        }

        TextView name = itemView.findViewById(de.talnolor.common.R.id.text_location_product);
        ViewUtilsKt.setTextIfPresent(name, groups.names()[position]);

        ViewGroup lineContainer = itemView.findViewById(de.talnolor.common.R.id.container_location_lines);
        if (lineContainer != null) {
            // Removes any items the inflated layout already holds before this group's lines are
            // added.
            lineContainer.removeAllViews();
            for (LineProduct product : AppUtils.getMatchingProducts(location, groups.bitfields()[position], true)) {
                View lineItem = inflater.inflate(R.layout.haf_view_location_line_item, lineContainer, false);
                ProductSignetView signet = lineItem.findViewById(de.talnolor.common.R.id.location_product_line_item_signet);
                signet.setProduct(product);
                // lines whose signet shows nothing are left out
                if (!signet.isEmpty()) {
                    lineContainer.addView(lineItem);
                }
            }
            // The description is the group's product names built from the bitfield, whichever
            // signets were actually added above.
            lineContainer.setContentDescription(HciUtils.getProductNames(context, location, groups.bitfields()[position]));
        }

        return attachExpandView(itemView, groups.bitfields()[position]);
    }

    public final View attachExpandView(ViewGroup parent, int bitmask) {

        // With the setting off or absent (it defaults to false), rows are returned without expand
        // behavior.
        boolean lineStatusForStation = AppConfig.instance.getBoolean("LINE_STATUS_FOR_STOPS", false);
        if (!lineStatusForStation) {
            return parent;
        }

        boolean hasLineIcons = false;
        for (LineProduct product : location.getProducts()) {
            // A product matches when every bit of its class lies inside the mask: class 4 with
            // mask 6 gives 4 & 6 = 4 and matches, while class 8 gives 0 and does not.
            if ((product.getProductClass() & bitmask) == product.getProductClass()) {
                // Stops at the next matching product once an icon URL has been seen, which gives
                // the same result as stopping at the first hit.
                if (hasLineIcons)
                    break;
                if (product.getIcon().getIconUrl() != null && product.getIcon().getIconUrl().length() > 0) {
                    hasLineIcons = true;
                }
            }
        }
        ImageView expandImage = parent.findViewById(de.talnolor.common.R.id.image_location_expand_line);
        if (expandImage != null) {
            expandImage.setVisibility(hasLineIcons ? View.VISIBLE : View.INVISIBLE);
            if (hasLineIcons) {
                parent.setClickable(true);
                ViewUtilsKt.setClickableViewBackground(parent);
            }
        }

        if (!hasLineIcons) {
            return parent;
        }

        ExpandView expandView = new ExpandView(context);

        // Only lines with a non-empty icon path get a row in the expanded list.
        List<LineProduct> lines = AppUtils.getProductsForMask(location, bitmask);
        List<LineProduct> nlines = new ArrayList<>();
        for (LineProduct product : lines) {
            if (product.getIcon().getIconPath() != null && product.getIcon().getIconPath().length() > 0) {
                nlines.add(product);
            }
        }

        LineStatusExpandAdapter adapter = new LineStatusExpandAdapter(context, parent, nlines);
        adapter.listener = listener;
        expandView.expandAdapter = adapter;
        expandView.refreshViews();
        // Tapping the row toggles the expand view, and the returned ExpandView takes the row's
        // place in the list with the row as its header.
        parent.setOnClickListener(new ExpandStateListener(expandView));

        return expandView;
    }

    public class ExpandStateListener extends ExpandView.ToggleListener {
        public ExpandStateListener(ExpandView expandView) {
            super(expandView);
        }

        @Override
        public void onExpandChanged(View header, ExpandView expandView, boolean expanded) {
            // Swaps the header's arrow between the collapse and expand drawables to match the new
            // state.
            ImageView expand = header.findViewById(de.talnolor.common.R.id.image_location_expand_line);
            ViewUtilsKt.setImageResIdIfPresent(expand, expanded ? R.drawable.haf_ic_collapse : R.drawable.haf_ic_expand);
        }
    }
}
