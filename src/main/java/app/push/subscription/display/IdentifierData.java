package app.push.subscription.display;

// SKELETON
public class IdentifierData {
}
