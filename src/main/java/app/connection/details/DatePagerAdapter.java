package app.connection.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.TextStyle;
import app.push.subscription.TalnolorDateTime;
import app.util.AppUtils;

import de.talnolor.common.R;

import androidx.viewpager.widget.PagerAdapter;

import java.util.concurrent.TimeUnit;

/**
 * PagerAdapter used to switch between different days.
 */
public class DatePagerAdapter extends PagerAdapter {
    public Context context;
    public TalnolorDateTime baseDate;
    public TalnolorDateTime fallbackDate;
    public View.OnClickListener clickListener;
    public int pastDays;
    public int futureDays;
    public int startOffset;
    public int endOffset;

    /**
     * Constructor for DatePagerAdapter.
     *
     * @param context       The context.
     * @param currentDate   The base date used when neither day limit is given.
     * @param fallbackDate  The base date used when a day limit is given.
     * @param clickListener The click listener.
     * @param pastDays      The first day as days after the base date, or -1 for the default range.
     * @param futureDays    The number of future days or -1 for the default range.
     */
    public DatePagerAdapter(Context context, TalnolorDateTime currentDate,
                            TalnolorDateTime fallbackDate, View.OnClickListener clickListener,
                            int pastDays, int futureDays) {
        this.context = context;
        this.baseDate = currentDate;
        this.clickListener = clickListener;
        this.pastDays = pastDays;
        this.futureDays = futureDays;
        this.fallbackDate = fallbackDate;
        // With no limits, 730 positions lie on each side of the base date.
        this.endOffset = futureDays > -1 ? futureDays + 1 : 730; // default range
        this.startOffset = pastDays > -1 ? -pastDays : 730; // default range
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(final ViewGroup parent, final int position, final Object object) {
        parent.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Default case: 730 + 1 + 730 = 1461 positions, with the base date at position 730.
        return startOffset + 1 + endOffset;
    }

    @Override
    public Object instantiateItem(final ViewGroup parent, final int position) {
        // Each page is a single TextView tagged with its date, so the click listener can read the
        // date with R.id.tag_date.
        TalnolorDateTime date = getDateAt(position);
        String title = AppUtils.formatDate(context, date);
        String contentDesctiption = context.getString(R.string.haf_descr_date_prefix) + " "
                + AppUtils.formatDateWithRelative(context, date, false, TextStyle.DESCRIPTION);


        TextView view = (TextView) LayoutInflater.from(context).inflate(
                de.talnolor.android.R.layout.haf_date_viewpager_item, parent, false);
        view.setText(title);
        view.setContentDescription(contentDesctiption);
        view.setTag(R.id.tag_date, date);
        view.setOnClickListener(this.clickListener);
        parent.addView(view);
        return view;
    }

    /**
     * Default case: position 730 gives the base date and 731 the next day, since each step adds 24
     * hours of milliseconds to the base.
     */
    public TalnolorDateTime getDateAt(int position) {
        position -= startOffset;
        // The base date is used only when both limits are -1. Otherwise the fallback date is used,
        // and getPositionOf must choose the same way.
        TalnolorDateTime base = (pastDays == -1 && futureDays == -1) ? baseDate : fallbackDate;

        long millis = base.getMillis() + TimeUnit.MILLISECONDS.convert(position, TimeUnit.DAYS);
        TalnolorDateTime date = new TalnolorDateTime();
        date.setMillis(millis);
        return date;
    }

    /**
     * Inverse of getDateAt, counting whole calendar days through daysSince1980. Default case: the
     * base date maps to 730 and the day after to 731.
     */
    public int getPositionOf(TalnolorDateTime date) {
        TalnolorDateTime base = (pastDays == -1 && futureDays == -1) ? baseDate : fallbackDate;
        return date.daysSince1980() - base.daysSince1980()
                + startOffset;
    }

    @Override
    public int getItemPosition(final Object object) {
        // POSITION_NONE: make sure notifyDataSetChanged() updates the view
        return -2;
    }
}
