package app.push.tracking;

// SKELETON
public class ReminderType {
}
