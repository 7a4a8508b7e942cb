package app.datetime;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The shortcut's name input: the add button is enabled only while the name is not empty.
 */
public class ShortcutNameWatcher implements TextWatcher {
    public final ShortcutEditorScreen screen;

    public ShortcutNameWatcher(ShortcutEditorScreen screen) {
        this.screen = screen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (screen.addButton != null) {
            screen.addButton.setEnabled(s.length() != 0);
        }
    }
}
