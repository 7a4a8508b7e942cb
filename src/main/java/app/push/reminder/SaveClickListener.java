package app.push.reminder;

// SKELETON
public class SaveClickListener {
}
