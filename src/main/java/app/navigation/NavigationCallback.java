package app.navigation;

// SKELETON
public class NavigationCallback {
}
