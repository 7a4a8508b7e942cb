package app.push.task;

// SKELETON
public class PushSubscribeTask {
}
