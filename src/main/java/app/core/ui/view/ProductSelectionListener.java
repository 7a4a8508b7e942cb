package app.core.ui.view;

/**
 * Told when the selection of a product filter or tab bar changes; the int is the new selection
 * (an index or a product mask, as the bar gives it).
 */
public interface ProductSelectionListener {

    void onIndexChanged(int index);
}
