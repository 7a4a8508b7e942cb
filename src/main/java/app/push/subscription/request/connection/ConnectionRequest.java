package app.push.subscription.request.connection;

// SKELETON
public class ConnectionRequest {
}
