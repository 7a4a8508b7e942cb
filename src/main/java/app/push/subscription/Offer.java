/*
 * Contract for an offer: products, texts, icon name, count limits, price and external content.
 */
package app.push.subscription;

import java.util.Collection;

public interface Offer extends MessageHolder {

    Collection<Product> getProducts();

    String getTitle();

    String getSubtitle();

    String getDescription();

    String getIcon();

    int getMaxCount();

    int getMinCount();

    Price getPrice();

    ContentBundle getExternalContent();
}
