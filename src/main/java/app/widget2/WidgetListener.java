package app.widget2;

import app.home.HomeSelectListener;

/**
 * Receives the location picked for a home screen widget. A pick for a widget refreshes the
 * location's stored details before it is handed over.
 */
public interface WidgetListener extends HomeSelectListener {
}
