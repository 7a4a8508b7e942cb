package app.push.subscription.test;

// SKELETON
public class TestFlags {
}
