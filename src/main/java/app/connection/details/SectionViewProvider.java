package app.connection.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.common.PerlProgressManager;
import app.core.AppComponents;
import app.push.subscription.Connection;
import app.push.subscription.Leg;

import de.talnolor.ui.view.ProductLineView;
import de.talnolor.ui.view.perl.PerlView;

import java.util.List;

/**
 * Content of the expandable row of one section of a connection: the section's product line as the
 * header, and the views subclasses build below it. The header's perl view is registered with the
 * progress manager at the section's index, and is the anchor after which the content's perl views
 * are inserted.
 */
public abstract class SectionViewProvider implements de.talnolor.ui.view.ExpandView.ExpandAdapter {
    public final AppComponents components;
    public final Context context;
    public Connection connection;
    public final Leg leg;
    public final int sectionIndex;
    public final PerlProgressManager progressManager;
    public final ProductLineView lineView;
    /** The header's perl view; content perl views are inserted after it. */
    public final PerlView anchorView;
    public List<View> views;
    /** Set when the header shows no divider below it. */
    public boolean hideTitleDivider;

    public SectionViewProvider(AppComponents components, Connection con, int sectionPosition,
                               PerlProgressManager pm, ProductLineView.PartialSearchListener searchListener) {
        this.components = components;
        this.context = components.getContext();
        this.connection = con;
        this.leg = con.getSection(sectionPosition);
        this.sectionIndex = sectionPosition;
        this.progressManager = pm;
        this.lineView = new ProductLineView(context, null);
        lineView.setSection(components, leg, con);
        lineView.setPartialSearchListener(searchListener);
        this.anchorView = lineView.perlView;
        if (pm != null && anchorView != null) {
            pm.insertView(anchorView, null, sectionPosition, -1);
        }
    }

    @Override
    public ViewGroup getExpandHeader(ViewGroup parent) {
        if (hideTitleDivider) {
            lineView.setShowBottomDivider(false);
        }
        return lineView;
    }

    @Override
    public List<View> getExpandViews(ViewGroup parent) {
        return getViews(parent);
    }

    /** The views shown below the header while the row is expanded. */
    public abstract List<View> getViews(ViewGroup parent);

    /** Builds or updates the content views. */
    public abstract void updateViews();
}
