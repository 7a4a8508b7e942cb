/*
 * Contract for product details: category, code, texts, price, external content, attribute map and
 * active flag.
 */
package app.push.subscription;

import java.util.List;
import java.util.Map;

public interface ProductInfo {

    String getCategory();

    String getCode();

    String getName();

    String getDescription();

    String getNumber();

    Price getPrice();

    ContentBundle getExternal();

    Map<String, List<String>> getAttributes();

    boolean isActive();
}
