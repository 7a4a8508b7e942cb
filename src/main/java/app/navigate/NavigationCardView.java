package app.navigate;

// SKELETON
public class NavigationCardView {
}
