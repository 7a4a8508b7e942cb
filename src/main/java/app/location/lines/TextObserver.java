/*
 * Sets the button's label to the title of each emitted content item, and a null item leaves the
 * previous label in place.
 */
package app.location.lines;

import android.widget.Button;

import app.push.subscription.ContentItem;

import androidx.lifecycle.Observer;

public class TextObserver implements Observer {

    public final LocationInfoFragment fragment;
    public final Button button;

    public TextObserver(LocationInfoFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onChanged(Object o) {

        // Any emitted value that is not a ContentItem throws ClassCastException here.
        ContentItem contentItem = (ContentItem) o;
        if (contentItem != null) {
            button.setText(contentItem.title);
        }

    }

}
