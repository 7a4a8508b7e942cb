package de.talnolor.maps.view;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * onAttachedToWindow only delegates to the superclass.
 */
public class LiveMapButton extends AppCompatImageButton {

    protected LiveMapButton() {
        super(null, null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
