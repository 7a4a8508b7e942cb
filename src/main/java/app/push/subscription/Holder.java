/*
 * Contract for an item together with its range state.
 */
package app.push.subscription;

public interface Holder<T> {

    Range getState();

    T getItem();

}
