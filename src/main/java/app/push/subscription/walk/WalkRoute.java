package app.push.subscription.walk;

// SKELETON
public class WalkRoute {
}
