/*
 * Feeds an ExpandView a fixed header, no collapsed content and, when expanded, one line-status row
 * per product. Rows are inflated once, on the first request, and then reused. Tapping a row whose
 * product has lines opens a LineInfoFragment through the listener's owning fragment, moving
 * forward from that fragment's parent screen.
 */
package app.location.lines;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.datetime.LineInfoFragment;
import app.display.LineProductModel;
import app.push.subscription.LineProduct;

import de.talnolor.android.R;
import de.talnolor.location.info.LineStatusLineView;
import de.talnolor.ui.view.ExpandView;

import java.util.ArrayList;
import java.util.List;
import app.core.TalnolorBaseActivity;

public class LineStatusExpandAdapter implements ExpandView.ExpandAdapter {
    public interface LineStatusListener {
    }

    public Context context;
    public List<LineProduct> products;
    /**
     * Filled on the first getExpandViews call and reused after that, so changes made to products
     * later do not show.
     */
    public List<View> cachedViews;
    public ViewGroup container;
    /**
     * Assigned after construction; while it is null, taps on rows do nothing.
     */
    public LineStatusListener listener;

    public LineStatusExpandAdapter(Context context, ViewGroup container, List<LineProduct> products) {
        this.context = context;
        this.container = container;
        this.products = products;
    }

    public class ProductClickListener implements View.OnClickListener {
        public LineProductModel product;

        public ProductClickListener(LineProductModel product) {
            this.product = product;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Assumes the listener is a LocationInfoFragment.LineStatusHandler. Any other
                // LineStatusListener implementation throws ClassCastException on tap.
                LocationInfoFragment.LineStatusHandler handler = (LocationInfoFragment.LineStatusHandler) listener;
                LocationInfoFragment fragment = handler.this$0;
                // The new screen reuses the fragment's host activity and parent screen, and
                // receives the tapped row's product model.
                LineInfoFragment screen = new LineInfoFragment(fragment.hostActivity, fragment.parentScreen, product);
                handler.this$0.getNavigator().navigateTo(screen, handler.this$0.parentScreen, TalnolorBaseActivity.MODE_FORWARD);
            }
        }
    }

    @Override
    public ViewGroup getExpandHeader(ViewGroup parent) {
        // Returns the row passed in at construction; the parent argument is ignored.
        return container;
    }

    @Override
    public List<View> getExpandViews(ViewGroup parent) {
        // parent serves only as the layout parent for the first inflation, and later calls return
        // the same views whatever parent is given.
        if (cachedViews == null) {
            List<View> m = new ArrayList<>();
            for (LineProduct product : products) {
                LineStatusLineView lineView = (LineStatusLineView) LayoutInflater.from(context)
                        .inflate(R.layout.haf_view_stationinfo_line_status, parent, false);
                LineProductModel mod = new LineProductModel(product);
                lineView.setProduct(mod);
                // Products without lines get no click listener, so tapping their row does nothing.
                if(mod.lines.size() > 0) {
                    lineView.setOnClickListener(new ProductClickListener(mod));
                }
                lineView.setNextIconVisibility(View.GONE);
                m.add(lineView);
            }
            cachedViews = m;
        }
        return cachedViews;
    }

    @Override
    public List<View> getCollapsedViews(ViewGroup parent) {
        // A fresh empty list on each call, so the collapsed state adds nothing beyond the header.
        return new ArrayList<>();
    }

}
