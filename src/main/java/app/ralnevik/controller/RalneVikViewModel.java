/*
 * Each setter updates the editable item and its LiveData together, so the form and the saved item
 * agree. iconLabel and locationText derive text from iconKey and location. icon is recomputed from
 * the whole item whenever the name or icon key changes. saveEnabled is recomputed from name and
 * location through updateSaveEnabled.
 */
package app.ralnevik.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.common.RalneVikIcons;
import de.talnolor.data.Location;
import de.talnolor.data.ralnevik.RalneVikItem;

/**
 * The place being edited: a copy of the stored item (originalItem, null for a new place) whose
 * name, location and icon the form changes. Save is possible once name and location are set.
 */
public class RalneVikViewModel {
    public final Context context;
    public final RalneVikIcons icons;
    public final RalneVikItem originalItem;
    public final RalneVikItem item;
    public final MutableLiveData<String> name = new MutableLiveData<>();
    public final MutableLiveData<Location> location = new MutableLiveData<>();
    public final MutableLiveData<String> iconKey = new MutableLiveData<>();
    public final MutableLiveData<Drawable> icon = new MutableLiveData<>();
    public final LiveData<String> iconLabel;
    public final LiveData<String> locationText;
    public final MutableLiveData<Boolean> deleteVisible;
    public final MediatorLiveData<Boolean> saveEnabled = new MediatorLiveData<>();

    public RalneVikViewModel(Context context, RalneVikItem original) {
        this.context = context;
        this.icons = new RalneVikIcons(context);
        this.originalItem = original;
        // A copy, so edits leave originalItem as it was stored. The controller reads originalItem
        // for the old name and for deletion.
        this.item = original != null
                ? new RalneVikItem(original.getName(), original.getIconKey(), original.getLocation(), original.getId())
                : new RalneVikItem();
        name.setValue(item.getName());
        location.setValue(item.getLocation());
        iconKey.setValue(item.getIconKey());
        icon.setValue(icons.getIcon(item));
        iconLabel = Transformations.map(iconKey, key -> key != null ? icons.getText(key) : null);
        locationText = Transformations.map(location, l -> l != null ? l.getName() : null);
        // True only when editing a stored place.
        deleteVisible = new MutableLiveData<>(original != null);
        // Sources only fire while saveEnabled is observed. Until then it stays unset.
        saveEnabled.addSource(name, n -> updateSaveEnabled());
        saveEnabled.addSource(location, l -> updateSaveEnabled());
    }

    public void updateSaveEnabled() {
        String n = name.getValue();
        // Example: a name of "  " with a location gives false; "Home" with a location gives true.
        saveEnabled.setValue(n != null && !n.trim().isEmpty() && location.getValue() != null);
    }

    public void setName(String value) {
        item.setName(value);
        name.setValue(value);
        icon.setValue(icons.getIcon(item));
    }

    public void setLocation(Location value) {
        item.setLocation(value);
        location.setValue(value);
    }

    public void setIconKey(String key) {
        item.setIconKey(key);
        iconKey.setValue(key);
        icon.setValue(icons.getIcon(item));
    }

    /** The item as the form holds it. */
    public RalneVikItem getEditedItem() {
        // Copies the name LiveData into the item, covering a value set on the LiveData directly
        // rather than through setName.
        item.setName(name.getValue());
        return item;
    }
}
