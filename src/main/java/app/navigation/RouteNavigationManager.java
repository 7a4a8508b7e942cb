package app.navigation;

// SKELETON
public class RouteNavigationManager {
}
