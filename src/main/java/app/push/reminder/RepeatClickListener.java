package app.push.reminder;

// SKELETON
public class RepeatClickListener {
}
