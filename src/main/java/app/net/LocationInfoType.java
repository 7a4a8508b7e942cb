package app.net;

/**
 * What is loaded about a location: its details, or the graph of the products that serve it.
 */
public enum LocationInfoType {
    DETAIL,
    PRODUCT_GRAPH
}
