package app.common.binding;

import android.widget.CompoundButton;

import androidx.lifecycle.MutableLiveData;

/**
 * Writes the checked state of a button back into a live data, the other half of a two-way
 * binding with {@link CheckedObserver}. An unchanged value is not set again.
 */
public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final MutableLiveData<Boolean> liveData;

    public CheckedChangeListener(MutableLiveData<Boolean> liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!Boolean.valueOf(isChecked).equals(liveData.getValue())) {
            liveData.setValue(isChecked);
        }
    }
}
