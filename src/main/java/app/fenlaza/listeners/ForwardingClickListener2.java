/*
 * Passes each click on to the footer's current onClickListener, looked up at click time, so a
 * listener assigned to the footer later is still reached; while that field is null, clicks are
 * dropped.
 */
package app.fenlaza.listeners;

import android.view.View;

import app.stationboard.table.StationTableFooter;

public final class ForwardingClickListener2 implements android.view.View.OnClickListener {

    public final StationTableFooter owner;

    public ForwardingClickListener2(StationTableFooter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        View.OnClickListener forwardedTo = owner.onClickListener;
        if (forwardedTo != null) {
            forwardedTo.onClick(v);
        }
    }
}
