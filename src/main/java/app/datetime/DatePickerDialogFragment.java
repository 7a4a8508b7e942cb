/*
 * Date-only picker dialog with departure and arrival radio buttons, opened for example from
 * DateTimePickerDialogFragment's day views. It edits its own TalnolorDateTime. OK writes the
 * picked year, month and day into it while leaving the hour and minute as passed. Both buttons
 * then return to the target fragment, and onDismiss hands the date and the departure choice to the
 * ItemCallback, so after Cancel the listener receives the date unchanged.
 */
package app.datetime;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import app.push.ItemCallback;
import app.push.subscription.TalnolorDateTime;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;
import de.talnolor.tracking.Webbug;

import java.util.Calendar;
import app.core.TalnolorBaseActivity;

public class DatePickerDialogFragment extends BaseFragment implements View.OnClickListener {

    public BaseFragment target;
    public ItemCallback listener;
    public TalnolorDateTime date;
    public DatePicker datePicker;
    public RadioButton departureRadio;
    public RadioButton arrivalRadio;
    public boolean departure;

    /**
     * Day offsets from today that bound the selectable dates; -1 leaves that side unbounded. They
     * must be set before the dialog is built.
     */
    public int minDays = -1;
    public int maxDays = -1;

    public DatePickerDialogFragment(BaseFragment target, ItemCallback listener, TalnolorDateTime date, boolean departure) {
        this.target = target;
        this.listener = listener;
        // The dialog edits a new TalnolorDateTime built from the passed one.
        this.date = new TalnolorDateTime(date);
        this.departure = departure;
    }

    @Override
    public Dialog buildDialog(@Nullable Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        ViewGroup layout = (ViewGroup) LayoutInflater.from(requireActivity()).inflate(de.talnolor.android.R.layout.haf_datepicker_dialog, null);
        datePicker = layout.findViewById(R.id.picker_date);
        datePicker.setCalendarViewShown(true);
        datePicker.setSpinnersShown(false);
        datePicker.updateDate(date.getField(Calendar.YEAR), date.getField(Calendar.MONTH), date.getField(Calendar.DAY_OF_MONTH));

        if (minDays > -1) {
            // Example: with minDays 0 the minimum is built from today's day count plus 0, so
            // earlier days are disabled; with maxDays 7 the maximum is seven days ahead.
            long minTime = TalnolorDateTime.fromDays((new TalnolorDateTime()).daysSince1980() + minDays).getMillis();
            datePicker.setMinDate(minTime);
        }

        if (maxDays > -1) {
            long maxTime = TalnolorDateTime.fromDays((new TalnolorDateTime()).daysSince1980() + maxDays).getMillis();
            datePicker.setMaxDate(maxTime);
        }

        departureRadio = layout.findViewById(R.id.radio_departure);
        // Arrival is checked exactly when departure is not.
        departureRadio.setChecked(departure);
        arrivalRadio = layout.findViewById(R.id.radio_arrival);
        arrivalRadio.setChecked(!departure);
        departureRadio.setOnClickListener(this);
        arrivalRadio.setOnClickListener(this);

        builder.setView(layout);

        builder.setPositiveButton(de.talnolor.android.R.string.haf_ok, (dialog, which) -> {
            Webbug.trackEvent("datepicker-changed", new Webbug.KeyValue("type", "accepted"));
            // Clearing focus lets a pending edit in the picker take effect before its values are
            // read.
            datePicker.clearFocus();
            date.setField(Calendar.YEAR, datePicker.getYear());
            date.setField(Calendar.MONTH, datePicker.getMonth());
            date.setField(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            closeAndReturn();
        });

        builder.setNegativeButton(R.string.haf_cancel, (dialog, which) -> {
            Webbug.trackEvent("datepicker-changed", new Webbug.KeyValue("type", "cancelled"));
            closeAndReturn();
        });

        return builder.create();
    }

    @Override
    public boolean closeAndReturn() {
        // If the target is itself shown as a dialog it is reopened that way; otherwise the
        // navigator goes back to it.
        if (target.getShowsDialog()) {
            getNavigator().showAsDialog(target);
        } else {
            getNavigator().navigateTo(target, target, TalnolorBaseActivity.MODE_BACK);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == departureRadio || v == arrivalRadio) {
            // Both radios share this handler; reading the departure radio alone is enough, because
            // the two are set as opposites.
            departure = departureRadio.isChecked();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on OK, on Cancel and on any other dismissal, so the callback gets the current date
        // every time.
        listener.onDateTimeSelected(date, departure);
    }
}
