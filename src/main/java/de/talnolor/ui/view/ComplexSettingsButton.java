package de.talnolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The complex button as used for an entry of a settings list.
 */
public class ComplexSettingsButton extends ComplexButton {

    public ComplexSettingsButton(Context context) {
        this(context, null);
    }

    public ComplexSettingsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
