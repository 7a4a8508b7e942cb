package app.push.subscription;

// SKELETON
public interface PushContent {
}
