package app.connection.view;

/** Told by a ProductSelectionView when the user checks or unchecks a product group. */
public interface SelectionChangedListener {
    /** @param products the bit mask of the product groups now checked */
    void onProductsChanged(int products);
}
