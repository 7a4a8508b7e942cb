package app.pushservice.model;

// SKELETON
public interface Reminder {
}
