package app.push.subscription;

import java.util.List;

/**
 * A product with one main category plus a list of categories.
 */
public interface Product2 {
    Labelled getCategory();
    List<Labelled> getCategories();
    String getProductName();
}
