package app.ui.push.reminder;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

/**
 * Where at least one alert channel must be chosen: the submit button is enabled only while one
 * of the channel check boxes is checked.
 */
public class ChannelCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final List<CheckBox> checkBoxes;
    public final Button submitButton;

    public ChannelCheckListener(List<CheckBox> checkBoxes, Button submitButton) {
        this.checkBoxes = checkBoxes;
        this.submitButton = submitButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (submitButton == null) {
            return;
        }
        boolean anyChecked = false;
        for (CheckBox checkBox : checkBoxes) {
            anyChecked |= checkBox.isChecked();
        }
        submitButton.setEnabled(anyChecked);
    }
}
