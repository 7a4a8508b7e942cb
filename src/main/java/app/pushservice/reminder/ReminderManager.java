package app.pushservice.reminder;

// SKELETON
public class ReminderManager {
}
