/*
 * Contract for a source that yields score group sources to iterate.
 */
package app.push.subscription;

public interface Collector {

    Iterable<ScoreGroupSource> getItems();
}
