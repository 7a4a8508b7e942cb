/*
 * Empty interface; implementing it adds no methods.
 */
package app.push.subscription;

public interface Marker2 {
}
