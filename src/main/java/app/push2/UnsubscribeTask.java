package app.push2;

// SKELETON
public class UnsubscribeTask {
}
