/*
 * Generic single-method listener that receives one value of type T.
 */
package app.common;

public interface Callback<T> {
    void invoke(T arg);
}
