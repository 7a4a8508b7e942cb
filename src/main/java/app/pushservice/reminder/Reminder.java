package app.pushservice.reminder;

// SKELETON
public class Reminder {
}
