/*
 * Vertical, non-reversed linear layout manager for the calendar event list that reports it cannot
 * scroll vertically, so the RecyclerView does not scroll its own items.
 */
package app.datetime;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NonScrollingLayoutManager extends LinearLayoutManager
{
    private final CalendarSearchFragment outer;

    public NonScrollingLayoutManager(CalendarSearchFragment outer, Context context)
    {
        super(context, RecyclerView.VERTICAL, false);
        this.outer = outer;
    }

    // Shrunk library check that this layout manager always answers with false
    @Override
    public boolean canScrollVertically()
    {
        return false;
    }

}
