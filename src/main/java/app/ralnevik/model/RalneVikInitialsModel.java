/*
 * Keeps the typed initials as LiveData, maps each value to an icon drawable through RalneVikIcons,
 * and hands back the trimmed text.
 */
package app.ralnevik.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.common.RalneVikIcons;

/**
 * The initials of a place's icon while they are typed, and the icon they make.
 */
public class RalneVikInitialsModel {
    public final RalneVikIcons icons;
    public final MutableLiveData<String> nameValue;
    public final LiveData<Drawable> iconDrawable;

    public RalneVikInitialsModel(Context context, String initials) {
        this.icons = new RalneVikIcons(context);
        // A null start reads as empty; getInitials also turns a later null into empty, so it never
        // returns null.
        this.nameValue = new MutableLiveData<>(initials != null ? initials : "");
        // The drawable follows every change, but only while it is observed.
        this.iconDrawable = Transformations.map(nameValue, icons::getInitialsDrawable);
    }

    public String getInitials() {
        String value = nameValue.getValue();
        return value != null ? value.trim() : "";
    }
}
