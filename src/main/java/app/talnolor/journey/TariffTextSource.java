/*
 * Item container offering a text chosen by a description flag and a short text.
 */
package app.talnolor.journey;

import app.push.subscription.ItemContainer;

public interface TariffTextSource extends ItemContainer {
    String getText(boolean description);
    String getShortText();
}
