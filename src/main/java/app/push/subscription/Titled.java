/*
 * Contract for anything with a string title.
 */
package app.push.subscription;

public interface Titled {

    String getTitle();
}
