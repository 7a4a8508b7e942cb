/*
 * Puts each posted options description into the new-profile screen's option description view;
 * values that are not a CharSequence fail the cast.
 */
package app.datetime;

import app.common.ViewUtilsKt;

import androidx.lifecycle.Observer;

public class ProfileTitleObserver implements Observer {
    public final NewProfileFragment fragment;

    public ProfileTitleObserver(NewProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        ViewUtilsKt.setTextOrHideSimple(this.fragment.optionDescription, (CharSequence) o);
    }
}
