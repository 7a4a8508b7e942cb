/*
 * Puts a one-line text field next to an erase button in a row. The field takes all the width the
 * button leaves. A tap on the button empties the field, which in turn reaches the text watcher
 * registered on it.
 */
package de.talnolor.ui.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.ui.view.ClearButtonWatcher;

/**
 * A text field with a button that erases its text; the button shows only while there is text.
 */
public class ErasableEditText extends LinearLayout {
    public final EditText editText;
    public final ImageButton clearButton;

    public ErasableEditText(Context context) {
        this(context, null);
    }

    public ErasableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // A width of 0 with a weight of 1 makes the field fill what the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearButton = new ImageButton(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setBackground(null);
        // INVISIBLE, not GONE, keeps the button's space, so the field's width does not change when
        // the button appears.
        clearButton.setVisibility(INVISIBLE);
        // Clearing counts as a text change, so the watcher added below is told about it.
        clearButton.setOnClickListener(v -> editText.setText(""));
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new ClearButtonWatcher(this));
    }

    public Editable getText() {
        // Returns the field's live text, not a copy.
        return editText.getText();
    }
}
