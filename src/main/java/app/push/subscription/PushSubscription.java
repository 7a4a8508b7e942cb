package app.push.subscription;

// SKELETON
public interface PushSubscription {
}
