package app.pushservice.manager;

// SKELETON
public class ReminderManager {
}
