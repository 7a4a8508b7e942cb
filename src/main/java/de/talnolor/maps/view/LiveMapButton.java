/*
 * An image button for the live map whose only override, onAttachedToWindow, just calls the
 * superclass, so it behaves like AppCompatImageButton.
 */
package de.talnolor.maps.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class LiveMapButton extends AppCompatImageButton {

    public LiveMapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
