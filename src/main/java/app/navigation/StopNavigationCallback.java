package app.navigation;

// SKELETON
public class StopNavigationCallback {
}
