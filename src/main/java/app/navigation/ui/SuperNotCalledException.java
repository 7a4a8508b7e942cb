package app.navigation.ui;

// SKELETON
public class SuperNotCalledException {
}
