package de.talnolor.app.menu;

/**
 * Provides the entries of the app's navigation menu. A menu factory creates the provider by its
 * class name (see app.menu.MenuFactoryBase), passing the menu resource and the provider's
 * arguments to its constructor.
 */
public interface NavigationMenuProvider {
}
