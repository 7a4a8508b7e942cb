/*
 * Permission callback for the calendar screen: once every requested permission is granted it makes
 * the fragment load its events; a partial or denied result leaves the fragment untouched.
 */
package app.datetime;

import app.permission.PermissionCheckResult;
import app.permission.PermissionResultListener;

public class CalendarRefreshListener implements PermissionResultListener
{
    public final CalendarSearchFragment calendarFragment;

    public CalendarRefreshListener(CalendarSearchFragment calendarFragment)
    {
        this.calendarFragment = calendarFragment;
    }

    @Override
    public void onResult(PermissionCheckResult permissionCheckResult)
    {
        if (permissionCheckResult.allGranted())
        {
            calendarFragment.loadEvents(calendarFragment.getContext());
        }
    }
}
