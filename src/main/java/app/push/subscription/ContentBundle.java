package app.push.subscription;

import java.util.List;

/**
 * A product with one main category plus a list of categories.
 */
public interface ContentBundle {
    Labelled getCategory();
    List<Labelled> getCategories();
    String getProductName();
}
