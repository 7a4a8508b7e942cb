package app.push.subscription;

// SKELETON
public class PushUser {
}
