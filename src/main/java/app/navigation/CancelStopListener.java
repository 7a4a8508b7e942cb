package app.navigation;

// SKELETON
public class CancelStopListener {
}
