package app.push.subscription.request.station;

// SKELETON
public interface ConnectionRequestListener {
}
