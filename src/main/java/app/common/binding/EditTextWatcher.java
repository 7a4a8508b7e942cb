package app.common.binding;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;

/**
 * Writes what is typed into an edit field back into a live data, the other half of a two-way
 * binding with {@link EditTextObserver}. An unchanged text is not set again.
 */
public class EditTextWatcher implements TextWatcher {
    public final EditText view;
    public final MutableLiveData<String> liveData;

    public EditTextWatcher(EditText view, MutableLiveData<String> liveData) {
        this.view = view;
        this.liveData = liveData;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (!text.equals(liveData.getValue())) {
            liveData.setValue(text);
        }
    }
}
