/*
 * Contract for a message holder that also lists message-holding items.
 */
package app.push.subscription;

import java.util.List;

public interface ItemContainer extends MessageHolder {

    List<? extends MessageHolder> getItems2();
}
