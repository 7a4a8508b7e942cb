package app.core.holder;

/**
 * Marks an object that holds the connection a screen shows; EmptyConnectionHolder stands for
 * none.
 */
public interface ConnectionHolder {
}
