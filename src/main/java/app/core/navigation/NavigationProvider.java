package app.core.navigation;

/**
 * Marks the owner that provides the navigation manager bound from the navigation service.
 */
public interface NavigationProvider {
}
