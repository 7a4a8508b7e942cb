/*
 * Contract for anything that reports a string id.
 */
package app.push.subscription;

public interface Identifiable {

    String getId();

}
