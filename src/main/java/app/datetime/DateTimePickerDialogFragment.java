/*
 * Combined date and time picker dialog: a ViewPager of days from DatePagerAdapter, a TimePicker,
 * departure/arrival radios, and up to three quick buttons that pick the current time plus a fixed
 * offset. The field date is the working value. Page swipes, the earlier/later arrows and the
 * nested DatePickerDialogFragment update it, and updateUi pushes it back into the time picker and
 * the pager. OK combines the current page's day with the picker's hour and minute and reports the
 * result through the ItemCallback, as the quick buttons also do, while Cancel only returns.
 * minOffset and maxOffset bound the pager and the nested date dialog and must be set before
 * buildDialog.
 */
package app.datetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.common.ViewUtilsKt;
import app.connection.details.DatePagerAdapter;
import app.core.AppConfig;
import app.push.ItemCallback;
import app.push.subscription.TalnolorDateTime;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;
import de.talnolor.tracking.Webbug;

import java.util.Calendar;

public class DateTimePickerDialogFragment extends BaseFragment {

    public ViewPager pager;
    public DatePagerAdapter pagerAdapter;
    /**
     * These flags control only the visibility of the earlier/later arrows on each updateUi;
     * whether the arrows are enabled follows the pager position instead.
     */
    public boolean earlierEnabled = true;
    public boolean laterEnabled = true;
    public RadioButton departureRadio;
    public RadioButton arrivalRadio;
    public DateTagClickListener forwardListener;
    public final DepartureCheckedListener departureListener;
    public View earlierButton;
    public View laterButton;
    public ItemCallback listener;
    public boolean departure;
    public TimePicker timePicker;
    public TalnolorDateTime date;
    /**
     * Day offsets passed to the pager adapter and to the nested date dialog; -1 leaves them unset,
     * and isAtMinimum treats -1 like any value of zero or less.
     */
    public int minOffset = -1;
    public int maxOffset = -1;

    public DateTimePickerDialogFragment(BaseFragment parent, ItemCallback listener, TalnolorDateTime date, boolean departure) {
        this.backAction = () -> pushFragment(parent);

        this.listener = listener;
        this.date = new TalnolorDateTime(date);
        this.departure = departure;
        forwardListener = new DateTagClickListener();
        departureListener = new DepartureCheckedListener();
    }
    @Override
    public Dialog buildDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        Context context = requireActivity();

        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(de.talnolor.android.R.layout.haf_combined_datetimepicker_dialog, null);
        timePicker = layout.findViewById(R.id.picker_time);
        timePicker.setIs24HourView(AppConfig.instance.isTwentyFourHourTime());

        departureRadio = layout.findViewById(R.id.radio_departure);
        departureRadio.setChecked(departure);
        arrivalRadio = layout.findViewById(R.id.radio_arrival);
        arrivalRadio.setChecked(!departure);
        departureRadio.setOnClickListener(departureListener);
        arrivalRadio.setOnClickListener(departureListener);

        // Each quick button takes its label and its minute offset from the same index of two
        // parallel resource arrays. It is shown only when isAtMinimum holds, and a button missing
        // from the layout is skipped.
        Button button = layout.findViewById(R.id.button_datetime_forward_1);
        if (button != null) {
            ViewUtilsKt.setVisibleSimple(button, isAtMinimum());
            button.setText(context.getResources().getStringArray(de.talnolor.android.R.array.haf_names_datetime_forward)[0]);
            button.setOnClickListener(new ForwardClickListener(context.getResources().getIntArray(de.talnolor.android.R.array.haf_values_datetime_forward)[0]));
        }

        button = layout.findViewById(R.id.button_datetime_forward_2);
        if (button != null) {
            ViewUtilsKt.setVisibleSimple(button, isAtMinimum());
            button.setText(context.getResources().getStringArray(de.talnolor.android.R.array.haf_names_datetime_forward)[1]);
            button.setOnClickListener(new ForwardClickListener(context.getResources().getIntArray(de.talnolor.android.R.array.haf_values_datetime_forward)[1]));
        }

        button = layout.findViewById(R.id.button_datetime_forward_3);
        if (button != null) {
            ViewUtilsKt.setVisibleSimple(button, isAtMinimum());
            button.setText(context.getResources().getStringArray(de.talnolor.android.R.array.haf_names_datetime_forward)[2]);
            button.setOnClickListener(new ForwardClickListener(context.getResources().getIntArray(de.talnolor.android.R.array.haf_values_datetime_forward)[2]));
        }

        pager = layout.findViewById(R.id.pager_date);
        pager.addOnPageChangeListener(new PageChangeListener());

        // Receiving forwardListener lets the adapter's day views open the nested date dialog when
        // tapped.
        pagerAdapter = new DatePagerAdapter(context, date, new TalnolorDateTime(), forwardListener, minOffset, maxOffset);
        pager.setAdapter(pagerAdapter);

        earlierButton = layout.findViewById(R.id.button_earlier);
        earlierButton.setOnClickListener(new EarlierClickListener());
        laterButton = layout.findViewById(R.id.button_later);
        laterButton.setOnClickListener(new LaterClickListener());

        // Brings the time picker and the pager in line with date before the dialog is shown.
        updateUi();

        AlertDialog dialog = builder.setView(layout)
                .setPositiveButton(de.talnolor.android.R.string.haf_ok, this::onPositiveClick)
                .setNegativeButton(R.string.haf_cancel, (dialog1, whichButton) -> {
                    Webbug.trackEvent("datetimepicker-changed", new Webbug.KeyValue("type", "cancelled"));
                    closeAndReturn();
                })
                .create();

        updateUi();
        return dialog;
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        Webbug.trackEvent("datetimepicker-opened");
    }

    /**
     * True when minOffset is zero or negative, including the unset -1, meaning no positive lower
     * day offset applies.
     */
    public final boolean isAtMinimum() {
        return minOffset <= 0;
    }


    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // The new page supplies the day and the time picker supplies the hour and minute, so
            // swiping keeps the chosen time.
            TalnolorDateTime pagedate = pagerAdapter.getDateAt(position);
            pagedate.setField(Calendar.HOUR_OF_DAY, timePicker.getHour());
            pagedate.setField(Calendar.MINUTE, timePicker.getMinute());
            date = pagedate;

            // The arrows are enabled everywhere except at the ends: with 5 pages, position 0
            // disables earlier and position 4 disables later.
            earlierButton.setEnabled(position > 0);
            laterButton.setEnabled(position < pagerAdapter.getCount() - 1);
            updateUi();
        }
    }

    /**
     * Reads the day from the current page rather than from date, then adds the picker's hour and
     * minute, and reports it with the current departure flag.
     */
    public void onPositiveClick(DialogInterface dialog, int whichButton) {
        Webbug.trackEvent("datetimepicker-changed", new Webbug.KeyValue("type", "accepted"));
        // Lets a time still being edited take effect before hour and minute are read.
        timePicker.clearFocus();
        TalnolorDateTime pagedate = pagerAdapter.getDateAt(pager.getCurrentItem());
        pagedate.setField(Calendar.HOUR_OF_DAY, timePicker.getHour());
        pagedate.setField(Calendar.MINUTE, timePicker.getMinute());
        listener.onDateTimeSelected(pagedate, departure);
        closeAndReturn();
    }

    public class DateTagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Day views carry their date under the tag_date key; a view without one is ignored.
            TalnolorDateTime date = (TalnolorDateTime) v.getTag(R.id.tag_date);
            if (date == null) {
                return;
            }

            TalnolorDateTime pagedate = new TalnolorDateTime(date);
            pagedate.setField(Calendar.HOUR_OF_DAY, timePicker.getHour());
            pagedate.setField(Calendar.MINUTE, timePicker.getMinute());
            // The nested dialog returns to this fragment and reports through
            // DateSelectionListener, which ignores the departure flag it gets back; its day limits
            // mirror this dialog's offsets.
            DatePickerDialogFragment picker = new DatePickerDialogFragment(DateTimePickerDialogFragment.this, new DateSelectionListener(), pagedate, true);
            picker.minDays = minOffset;
            picker.maxDays = maxOffset;
            getNavigator().showAsDialog(picker);
        }
    }

    public class DateSelectionListener implements ItemCallback {
        @Override
        public void onDateTimeSelected(TalnolorDateTime item, boolean departureSelected) {
            // A null item is ignored, so date keeps its current value.
            if (item == null) {
                return;
            }

            // updateUi then moves the pager to the chosen day, rebasing the adapter if that day
            // lies outside its range.
            date = item;
            updateUi();
        }
    }

    public class DepartureCheckedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both radios share this handler, and the departure radio's state alone decides the
            // flag.
            departure = departureRadio.isChecked();
        }
    }

    public class ForwardClickListener implements View.OnClickListener {

        /**
         * Minutes added to the current time; 0 takes the configurable branch in onClick.
         */
        public int offsetMinutes;

        public ForwardClickListener(int offsetMinutes) {
            this.offsetMinutes = offsetMinutes;
        }

        @Override
        public void onClick(View v) {
            TalnolorDateTime newDate = new TalnolorDateTime();
            // The minute field is set to the current minute plus the offset, for example 50 + 30 =
            // 80. Carrying into the hour is left to TalnolorDateTime.
            newDate.setField(Calendar.MINUTE, newDate.getField(Calendar.MINUTE) + offsetMinutes);
            date = newDate;

            // With offset 0 and REQUEST_NOW_SETS_NOW_MODE on (default true), the listener gets
            // null instead of a date, and departure is true unless REQUEST_NOW_ENABLES_DEPARTURE
            // is turned off, in which case the current choice is kept. Every other case reports
            // the shifted current time.
            if (offsetMinutes == 0) {
                if (AppConfig.instance.getBoolean("REQUEST_NOW_SETS_NOW_MODE", true)) {
                    listener.onDateTimeSelected(null, AppConfig.instance.getBoolean("REQUEST_NOW_ENABLES_DEPARTURE", true) || departure);
                } else {
                    listener.onDateTimeSelected(newDate, departure);
                }
            } else {
                listener.onDateTimeSelected(newDate, departure);
            }

            // Quick buttons report at once and close the dialog without waiting for OK.
            closeAndReturn();
        }
    }

    public final void updateUi() {
        if (timePicker != null) {
            timePicker.setMinute(date.getField(Calendar.MINUTE));
            timePicker.setHour(date.getField(Calendar.HOUR_OF_DAY));
        }

        // The pager moves only when its current page's day differs from date; comparing day counts
        // ignores the time of day.
        if (pager != null && pagerAdapter.getDateAt(pager.getCurrentItem()).daysSince1980() != date.daysSince1980()) {
            int index = pagerAdapter.getPositionOf(date);

            // If date lies outside the adapter's pages, the adapter is rebased on that date and
            // the position is computed again from the new base.
            if (index < 0 || index >= pagerAdapter.getCount()) {
                pagerAdapter.baseDate = new TalnolorDateTime(date);
                pagerAdapter.notifyDataSetChanged();
                index = pagerAdapter.getPositionOf(date);
            }

            // Moving the pager to a new position triggers PageChangeListener, which sets date from
            // that page and the time picker and runs updateUi again.
            pager.setCurrentItem(index, false);
        }

        // Visibility comes from the flags, separate from the enabled state set in onPageSelected.
        ViewUtilsKt.setVisibleSimple(earlierButton, earlierEnabled);
        ViewUtilsKt.setVisibleSimple(laterButton, laterEnabled);
    }

    public class EarlierClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The bounds check stops paging before the first day; the page change then flows
            // through PageChangeListener.
            if (pager.getCurrentItem() > 0) {
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        }
    }

    public class LaterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The bounds check stops paging past the last day; the page change then flows through
            // PageChangeListener.
            if (pager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        }
    }
}
