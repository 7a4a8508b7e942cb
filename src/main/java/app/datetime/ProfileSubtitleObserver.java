/*
 * Shows the new-profile screen's list of options a profile does not keep in its not-saved
 * description view; each value must be a CharSequence.
 */
package app.datetime;

import app.common.ViewUtilsKt;

import androidx.lifecycle.Observer;

public class ProfileSubtitleObserver implements Observer {
    public final NewProfileFragment fragment;

    public ProfileSubtitleObserver(NewProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        ViewUtilsKt.setTextOrHideSimple(this.fragment.notSavedDescription, (CharSequence) o);
    }
}
