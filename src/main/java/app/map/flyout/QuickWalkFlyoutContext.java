package app.map.flyout;

// SKELETON
public class QuickWalkFlyoutContext {
}
