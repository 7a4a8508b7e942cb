/*
 * Dialog screen for picking a time of day that is returned to an ItemCallback with the departure
 * flag given at construction. buildDialog creates the picker, shows the stored time, and
 * optionally offers preset buttons that replace the stored time; OK writes the picked hour and
 * minute into it, reports it and closes, while cancel closes without a callback.
 */
package app.datetime;

import android.app.AlarmManager;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TimePicker;


import app.common.ViewUtilsKt;
import app.core.AppConfig;
import app.push.ItemCallback;
import app.push.subscription.TalnolorDateTime;
import app.ui.base.BaseFragment;

import de.talnolor.android.R;

import java.util.Calendar;

public class TimePickerDialogFragment extends BaseFragment {
    public TimePicker timePicker;
    public ItemCallback callback;

    public TalnolorDateTime dateTime;
    public boolean departure;

    public TimePickerDialogFragment(BaseFragment parent, ItemCallback callback, TalnolorDateTime dateTime, boolean departure) {
        backAction = () -> pushFragment(parent);

        this.callback = callback;
        this.dateTime = new TalnolorDateTime(dateTime);
        this.departure = departure;
    }

    @Override
    public Dialog buildDialog(Bundle bundle) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = LayoutInflater.from(requireActivity());
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.haf_timepicker_dialog, null);
        timePicker = content.findViewById(de.talnolor.common.R.id.picker_time);
        timePicker.setIs24HourView(AppConfig.instance.isTwentyFourHourTime());

        // Needs timePicker assigned above; it copies the stored hour and minute into the picker.
        updateTimeFields();
        // Presets are hidden unless PUSH_INTERVAL_SHOW_TIME_PRESETS is true, and only then are the
        // three buttons wired.
        boolean showTimePresets = AppConfig.instance.getBoolean("PUSH_INTERVAL_SHOW_TIME_PRESETS", false);
        ViewUtilsKt.setVisibleSimple(content.findViewById(de.talnolor.common.R.id.picker_time_presets), showTimePresets);
        if (showTimePresets) {
            content.findViewById(de.talnolor.common.R.id.button_datetime_forward_1).setOnClickListener(view -> {
                dateTime = new TalnolorDateTime();
                updateTimeFields();
            });
            content.findViewById(de.talnolor.common.R.id.button_datetime_forward_2).setOnClickListener(view -> {
                dateTime = new TalnolorDateTime();
                // 15 minutes
                dateTime.setMillis(dateTime.getMillis() + 900000L);
                updateTimeFields();
            });
            content.findViewById(de.talnolor.common.R.id.button_datetime_forward_3).setOnClickListener(view -> {
                dateTime = new TalnolorDateTime();
                // AlarmManager.INTERVAL_HOUR is 3,600,000 ms. Presets replace the whole date-time,
                // so at 23:30 this gives 00:30 on the next day, and OK keeps that day.
                dateTime.setMillis(dateTime.getMillis() + AlarmManager.INTERVAL_HOUR);
                updateTimeFields();
            });
        }
        builder.setView(content);
        builder.setPositiveButton(R.string.haf_ok, (di, i) -> {
            // Clearing focus commits a value still being typed into the picker before it is read.
            timePicker.clearFocus();

            // Only hour and minute are set; the date and any other fields of dateTime stay as they
            // were.
            dateTime.setField(Calendar.HOUR_OF_DAY, timePicker.getHour());
            dateTime.setField(Calendar.MINUTE, timePicker.getMinute());

            callback.onDateTimeSelected(dateTime, departure);

            closeScreen();
        });
        builder.setNegativeButton(de.talnolor.common.R.string.haf_cancel, (di, i) -> closeScreen());
        return builder.create();
    }

    public final void updateTimeFields() {
        timePicker.setMinute(dateTime.getField(Calendar.MINUTE));
        timePicker.setHour(dateTime.getField(Calendar.HOUR_OF_DAY));
    }
}
