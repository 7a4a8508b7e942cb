package app.push;

// SKELETON
public class DialogListener {
}
