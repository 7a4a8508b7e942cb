package app.connection.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.PerlProgressManager;
import app.common.WalkProduct;
import app.config.messages.MessageMapping;
import app.core.AppComponents;
import app.push.subscription.Connection;
import app.push.subscription.ExtendedSection;
import app.push.subscription.Stopover;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.ui.view.ProductLineView;
import de.talnolor.ui.view.StopLineView;
import de.talnolor.ui.view.perl.PerlView;

import java.util.ArrayList;
import java.util.List;

/**
 * The expandable row of a journey section: its product line, and when expanded one row per
 * intermediate stop. The stops' perl views are kept in perlViews (by stop index) so they can be
 * registered with the progress manager while the row is expanded (see
 * ConnectionDetailsAdapter.setStopsExpanded).
 */
public class StopsController extends SectionViewProvider {
    public PerlView[] perlViews = new PerlView[0];
    /** The perl view after which the stops' perl views are inserted. */
    public final PerlView perlAnchor;
    public boolean expanded;

    public StopsController(AppComponents components, Connection con, int sectionPosition,
                           PerlProgressManager pm, ProductLineView.PartialSearchListener searchListener) {
        super(components, con, sectionPosition, pm, searchListener);
        this.perlAnchor = anchorView;
        updateViews();
    }

    @Override
    public List<View> getViews(ViewGroup parent) {
        if (views == null) {
            updateViews();
        }
        return views;
    }

    @Override
    public List<View> getCollapsedViews(ViewGroup parent) {
        return new ArrayList<>();
    }

    /**
     * One stop row for each intermediate stop (the first and last stop have rows of their own),
     * leaving out stops without times when the configuration hides those.
     */
    @Override
    public void updateViews() {
        views = new ArrayList<>();
        if (!(leg instanceof ExtendedSection) || !((ExtendedSection) leg).isLast()) {
            perlViews = new PerlView[0];
            return;
        }
        ExtendedSection section = (ExtendedSection) leg;
        int count = section.getNumberOfStops();
        perlViews = new PerlView[Math.max(count, 0)];
        boolean hideWithoutTimes = MainConfig.instance2.isHideStopsWithNoTimes();
        WalkProduct product = new WalkProduct(context, leg, leg.getOrigin());
        LayoutInflater inflater = LayoutInflater.from(context);
        MessageMapping mapping = MessageMapping.getInstance(context);
        for (int i = 1; i < count - 1; i++) {
            Stopover stop = section.getStop(i);
            if (hideWithoutTimes && stop.getDepartureTime() <= 0 && stop.getArrivalDelay() <= 0) {
                continue;
            }
            StopLineView stopLine = (StopLineView) inflater.inflate(de.talnolor.android.R.layout.haf_view_details_stop, null, false);
            stopLine.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.haf_min_conn_line_height));
            stopLine.setShowBottomDivider(context.getResources().getBoolean(R.bool.haf_dividers_enabled));
            StationBoardFooterData<Stopover> messages = new StationBoardFooterData<>(context, mapping.containers.get("ConnectionDetailsLocation"), stop, false);
            ConnectionSummary<Stopover> summary = new ConnectionSummary<>(context, mapping.containers.get("ConnectionDetailsLocationInfo"), stop);
            stopLine.setStop(stop, product, true, true, true, null, stop.isCancelled(), messages, null, summary);
            perlViews[i] = stopLine.perlView;
            views.add(stopLine);
        }
    }
}
