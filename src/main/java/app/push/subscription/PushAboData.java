package app.push.subscription;

/**
 * The data of a push subscription channel as it is stored and sent: a {@link PushChannel} with its
 * parameters, event types and client platform.
 */
public interface PushAboData extends PushChannel {
}
