/*
 * Builds an AlertDialog with an hours picker and a minutes picker for choosing a duration in whole
 * minutes, and reports the choice to a DurationListener. Callers set the public fields (limits,
 * step, current value, title, reset value, listener) before createDialog, which clamps them and
 * configures the pickers. The OK and Reset buttons then read either the pickers or the reset value
 * and pass one minute count to the listener.
 */
package app.datetime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;


import de.talnolor.android.R;

import androidx.appcompat.app.AlertDialog;

public class DurationPickerDialog {

    public DurationListener listener;
    public int selectedMinutes = 0;
    /**
     * Upper bound in minutes; createDialog clamps it into 1..5999 and OK caps the result at it.
     */
    public int maxMinutes = 5999;
    /**
     * Minutes per entry of the minutes picker; createDialog lowers it to a divisor of 60.
     */
    public int minuteStep = 1;
    public NumberPicker hoursPicker;
    public NumberPicker minutesPicker;
    public String message;
    /**
     * Minutes reported by Reset; null reports DEFAULT_RESET_VALUE.
     */
    public Integer resetValue;

    public interface DurationListener {

        void onDurationSelected(int duration);
    }

    public Dialog createDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.haf_dialog_duration_picker, null);
        hoursPicker = layout.findViewById(de.talnolor.common.R.id.number_hours);
        minutesPicker = layout.findViewById(de.talnolor.common.R.id.number_minutes);

        hoursPicker.setMinValue(MIN_HOURS);
        // These bounds are replaced further down once maxMinutes is clamped, e.g. maxMinutes 150
        // leaves hours 0..2.
        hoursPicker.setMaxValue(MAX_HOURS);

        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);

        // use the inflated layout as the dialog content
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setPositiveButton(R.string.haf_ok, this::onPositiveClicked);
        alertDialogBuilder.setNegativeButton(de.talnolor.common.R.string.haf_reset, this::onResetClicked);
        alertDialogBuilder.setTitle(message);

        Dialog dialog = alertDialogBuilder.create();

        if (hoursPicker != null && minutesPicker != null) {
            if (maxMinutes < 1) {
                // always at least allow one minute
                maxMinutes = 1;
            } else if (maxMinutes >= 6000) {
                // more then 100 hours is not allowed
                maxMinutes = 5999;
            }
            if (selectedMinutes > maxMinutes) {
                selectedMinutes = maxMinutes;
            }

            if (minuteStep < 1) {
                // this is min step
                minuteStep = 1;
            } else if (minuteStep >= 60) {
                // A step of 60 or more would leave a single entry, so it falls back to half hours.
                minuteStep = 30;
            }
            // E.g. step 7 goes down to 6 and step 25 to 20, so the entries split the hour evenly
            // and never reach 60.
            while (60 % minuteStep > 0) {
                // find the first step that fills one hour
                minuteStep--;
            }

            hoursPicker.setMinValue(0);
            hoursPicker.setMaxValue(maxMinutes / 60);
            hoursPicker.setValue(selectedMinutes / 60);

            minutesPicker.setMinValue(0);
            // Picker values are entry indices, not minutes: step 15 gives indices 0..3, shown as
            // 00, 15, 30, 45.
            minutesPicker.setMaxValue(60 / minuteStep - 1);
            String[] displayedValues = new String[60 / minuteStep];
            for (int i = 0; i < displayedValues.length; i++) {
                displayedValues[i] = ((i * minuteStep) < 10 ? "0" : "") + (i * minuteStep);
            }
            minutesPicker.setDisplayedValues(displayedValues);
            // Makes the picker's inner text field accept digits only for typed input.
            makeEditTextsNumeric(minutesPicker);
            // Rounds down to the step: 95 minutes with step 15 gives index 35 / 15 = 2, shown as
            // 30, next to hour 1.
            minutesPicker.setValue((selectedMinutes % 60) / minuteStep);
        }
        return dialog;
    }

    public final void makeEditTextsNumeric(ViewGroup viewGroup) {
        View child;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                makeEditTextsNumeric((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
    }

    public void onPositiveClicked(DialogInterface dialogInterface, int i) {
        // Clearing focus ends any editing in the pickers' text fields before their values are
        // read.
        hoursPicker.clearFocus();
        minutesPicker.clearFocus();

        int newMinutes = maxMinutes;
        // Index times step gives minutes; the cap matters because the hours picker allows a full
        // last hour, e.g. maxMinutes 90 with hour 1 and index 3 at step 15 gives 105, reported as
        // 90.
        newMinutes = Math.min(newMinutes, hoursPicker.getValue() * 60 + minutesPicker.getValue() * minuteStep);

        if (listener != null) {
            listener.onDurationSelected(newMinutes);
        }
    }

    public void onResetClicked(DialogInterface dialogInterface, int i) {
        int value = resetValue == null ? DEFAULT_RESET_VALUE : resetValue;

        if (listener != null) {
            listener.onDurationSelected(value);
        }
    }

    private static final int MAX_HOURS = 99;
    private static final int MIN_HOURS = 0;
    private static final int DEFAULT_RESET_VALUE = 0;
}
