package de.talnolor.notification.messaging;

/**
 * Told when the processing of a received push message has ended, well or with an error.
 */
public interface PushMessageProcessingListener {
    void onSuccess();

    void onError();
}
