/*
 * Indexed access to route messages, together with their count.
 */
package app.push.subscription;

public interface MessageHolder {
    RouteMessage getMessage(int i);
    int getMessageCount();
}
