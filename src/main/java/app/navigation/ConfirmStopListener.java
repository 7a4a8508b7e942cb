package app.navigation;

// SKELETON
public class ConfirmStopListener {
}
