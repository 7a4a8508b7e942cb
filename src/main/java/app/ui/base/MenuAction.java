/*
 * Holds the data of one options menu entry, with setters that return the action itself for
 * chaining. Each instance takes a unique item id from a counter shared by all subclasses. Only
 * visibility and enabled changes call notifyChanged, which runs updateCallback when one is
 * installed; changes to the title, icon, priority, tooltip or action placement are read only when
 * the menu items are built.
 */
package app.ui.base;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An entry of a screen's options menu. The screen builds its menu items from these and installs
 * {@link #updateCallback}, so later changes of visibility or enabled state reach the shown item.
 */
public abstract class MenuAction {

    /**
     * Shared by all instances and atomic, so actions created on different threads still get
     * distinct ids.
     */
    public static final AtomicInteger nextItemId = new AtomicInteger(0x4d00);

    /**
     * Fixed at construction: the first action gets 0x4d00, the next one 0x4d01, and so on.
     */
    public final int itemId = nextItemId.getAndIncrement();
    public int titleResId;
    public CharSequence title;
    public int iconResId;
    public int priority;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean showAsActionIfRoom = true;
    public String tooltipKey;
    public Runnable updateCallback;

    public MenuAction() {
    }

    public MenuAction(int titleResId) {
        this.titleResId = titleResId;
    }

    /** Performs the action when its menu item is selected. */
    public abstract void execute();

    public int getItemId() {
        return itemId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public MenuAction setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public CharSequence getTitle() {
        return title;
    }

    public MenuAction setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public int getIconResId() {
        return iconResId;
    }

    public MenuAction setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public MenuAction setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public MenuAction setVisible(boolean visible) {
        this.visible = visible;
        notifyChanged();
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public MenuAction setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyChanged();
        return this;
    }

    public boolean getShowAsActionIfRoom() {
        return showAsActionIfRoom;
    }

    public MenuAction setShowAsActionIfRoom(boolean showAsActionIfRoom) {
        this.showAsActionIfRoom = showAsActionIfRoom;
        return this;
    }

    public String getTooltipKey() {
        return tooltipKey;
    }

    public MenuAction setTooltipKey(String tooltipKey) {
        this.tooltipKey = tooltipKey;
        return this;
    }

    public void notifyChanged() {
        // The field is read once into a local, so a callback cleared by another thread between the
        // check and the call cannot lead to a call on null.
        Runnable callback = updateCallback;
        if (callback != null) {
            callback.run();
        }
    }
}
