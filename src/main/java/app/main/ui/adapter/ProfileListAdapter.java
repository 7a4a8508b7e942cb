/*
 * Shows each profile as a one-line text row: getView reuses a TextView convert view or inflates
 * the platform's simple list item, labels it with the profile name or a no-name placeholder, and
 * tags it with its profile. The click and long-click listeners are shared by all rows and find
 * their profile through that tag. A per-row gesture detector reports a clear horizontal fling as a
 * swipe. Nothing here calls notifyDataSetChanged, so a change to profiles shows only once the list
 * is told of it.
 */
package app.main.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.storage.profile.Profile;

import de.talnolor.common.R;
import de.talnolor.ui.view.HorizontalSwipeLayout;

/**
 * Rows of the profile list, each tagged with its profile (R.id.tag_profile). A click, a long
 * click and a horizontal swipe on a row go to the given listeners.
 */
public class ProfileListAdapter extends BaseAdapter {

    public final Context context;
    public final View.OnClickListener clickListener;
    public final View.OnLongClickListener longClickListener;
    public final HorizontalSwipeLayout.SwipeListener swipeListener;
    /**
     * Starts empty, so the list shows no rows until profiles are assigned.
     */
    public List<Profile> profiles = new ArrayList<>();

    public ProfileListAdapter(Context context, View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener,
                              HorizontalSwipeLayout.SwipeListener swipeListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.swipeListener = swipeListener;
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Profile getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id names whichever profile is at that place now.
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a TextView convert view can be reused; the row is inflated against the parent
        // without being attached to it.
        final TextView row = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        Profile profile = getItem(position);
        row.setText(TextUtils.isEmpty(profile.name)
                ? context.getString(R.string.haf_option_active_profile_noname) : profile.name);
        row.setTag(R.id.tag_profile, profile);
        row.setOnClickListener(clickListener);
        row.setOnLongClickListener(longClickListener);
        // A new detector is made on each call, so a recycled row gets one bound to its current
        // width and listener.
        final GestureDetector swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without the down event of the gesture, no distance can be measured.
                if (e1 == null || swipeListener == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // A swipe must move more than a third of the row's width and more than twice as
                // far sideways as up or down; on a 900 px row, dx 320 and dy 100 is a swipe, but
                // dx 320 and dy 200 is not.
                if (Math.abs(dx) > row.getWidth() / 3f && Math.abs(dx) > 2 * Math.abs(dy)) {
                    swipeListener.onSwiped(row);
                    return true;
                }
                return false;
            }
        });
        // Returning true for a swipe keeps the row from also treating the lift as a click;
        // otherwise the event goes on to the row's own click handling.
        row.setOnTouchListener((v, event) -> swipeDetector.onTouchEvent(event));
        return row;
    }
}
